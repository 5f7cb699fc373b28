package DortaVio;

import java.util.Hashtable;

/**
 * A server that gives its settings (by lower-case name) to the sessions it opens.
 */
interface SettingsOwner
{
	Hashtable<String, String> getSettings();
}
