package DortaVio;

/**
 * One configuration setting given as text: "Name=Value" sets a value, "Name" alone
 * queries it. The name may carry an index, as in "Name[2]=Value".
 */
public class RequestOption {

    private final String name;
    private final String value;
    private final boolean query;
    private final int index;

    public RequestOption(String config) {
        if (config == null) {
            config = "";
        }
        int eq = config.indexOf('=');
        String n;
        if (eq < 0) {
            n = config.trim();
            value = "";
            query = true;
        } else {
            n = config.substring(0, eq).trim();
            value = config.substring(eq + 1);
            query = false;
        }
        int idx = -1;
        int open = n.indexOf('[');
        if (open > 0 && n.endsWith("]")) {
            try {
                idx = Integer.parseInt(n.substring(open + 1, n.length() - 1).trim());
                n = n.substring(0, open).trim();
            } catch (NumberFormatException e) {
                idx = -1;
            }
        }
        name = n;
        index = idx;
    }

    /** The setting name, without its index. */
    public String getName() {
        return name;
    }

    /** The index given in brackets after the name, or -1. */
    public int getIndex() {
        return index;
    }

    /** True when the setting is read (no "=" was given). */
    public boolean isQuery() {
        return query;
    }

    public boolean isGet() {
        return query;
    }

    /** True when the name equals the given one, ignoring case. */
    public boolean nameEquals(String other) {
        return other != null && name.equalsIgnoreCase(other);
    }

    public boolean isNamed(String other) {
        return nameEquals(other);
    }

    public boolean matches(String other) {
        return nameEquals(other);
    }

    /** The value exactly as given. */
    public String getValue() {
        return value;
    }

    public String getRawValue() {
        return value;
    }

    public String getString() {
        return value;
    }

    public String getStringValue() {
        return value;
    }

    /** The value read as a boolean: true, on, yes or a non-zero number. */
    public boolean getBooleanValue() {
        String v = value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes")) {
            return true;
        }
        try {
            return Integer.parseInt(v) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean getBoolean() {
        return getBooleanValue();
    }

    public boolean booleanValue() {
        return getBooleanValue();
    }

    /** The value read as an integer, 0 when it is not a number. */
    public int getIntValue() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt() {
        return getIntValue();
    }

    @Override
    public String toString() {
        return query ? name : name + "=" + value;
    }
}
