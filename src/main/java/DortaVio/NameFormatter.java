package DortaVio;

import java.util.Vector;

/**
 * Formats X.501 names as text: "CN=name, O=organization, ...", in the order of the encoding.
 */
class NameFormatter
{
    private static final String[][] NAMES = {
        {"2.5.4.3", "CN"}, {"2.5.4.4", "SN"}, {"2.5.4.5", "SERIALNUMBER"}, {"2.5.4.6", "C"}, {"2.5.4.7", "L"},
        {"2.5.4.8", "S"}, {"2.5.4.9", "STREET"}, {"2.5.4.10", "O"}, {"2.5.4.11", "OU"}, {"2.5.4.12", "T"},
        {"2.5.4.42", "G"}, {"2.5.4.43", "I"}, {"2.5.4.46", "DNQ"}, {"0.9.2342.19200300.100.1.25", "DC"},
        {"0.9.2342.19200300.100.1.1", "UID"}, {"1.2.840.113549.1.9.1", "E"}};

    private NameFormatter()
    {
    }

    /** The short name of an attribute type, or its OID. */
    static String attributeName(String oid)
    {
        for (int i = 0; i < NAMES.length; i++)
        {
            if (NAMES[i][0].equals(oid))
            {
                return NAMES[i][1];
            }
        }
        return oid;
    }

    /** The "NAME=value" entries of a decoded name. */
    public static Vector<String> toEntries(NameSequence name)
    {
        Vector<String> r = new Vector<String>();
        for (int i = 0; i < name.entries.size(); i++)
        {
            String[] e = name.entries.get(i);
            String v = e[1];
            if (v.indexOf(',') >= 0 || v.indexOf('+') >= 0 || v.indexOf('=') >= 0 || v.indexOf('"') >= 0
                    || v.startsWith(" ") || v.endsWith(" "))
            {
                v = "\"" + v.replace("\"", "\"\"") + "\"";
            }
            r.add(attributeName(e[0]) + "=" + v);
        }
        return r;
    }

    /** The entries joined with ", ". */
    public static String format(Vector<String> entries)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.size(); i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(entries.get(i));
        }
        return sb.toString();
    }

    /** The text of a DER encoded name. */
    public static String toText(byte[] encodedName)
    {
        NameSequence n = new NameSequence();
        n.decode(encodedName);
        return format(toEntries(n));
    }
}
