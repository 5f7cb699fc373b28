package DortaVio;

import java.util.Hashtable;

/**
 * Sets named attributes in an attribute table.
 */
class AttributeSetter
{
    private AttributeSetter()
    {
    }

    /** Sets the attribute; a null value removes it. */
    public static void put(Hashtable table, String name, Object value)
    {
        if (value == null)
        {
            table.remove(name);
        }
        else
        {
            table.put(name, value);
        }
    }
}
