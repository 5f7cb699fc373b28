package DortaVio;

import java.util.Hashtable;

/**
 * A server whose settings (by lower-case name) its connections read.
 */
interface SettingsSource
{
	Hashtable<String, String> getSettings();
}
