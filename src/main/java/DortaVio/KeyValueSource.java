/*
 * Lists the available keys and looks up the string value stored under one key.
 */
package DortaVio;

import java.util.List;

public interface KeyValueSource
{
    public List<String> listKeys();
    public String lookupValue(String key) throws Exception;
}
