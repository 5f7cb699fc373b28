package DortaVio;

import java.util.Vector;

/**
 * A NAME=VALUE item of an Oracle connect descriptor: the value is text, or a vector of the
 * nested (NAME=VALUE) items.
 */
class OracleParam
{
    private final String name;
    private final Object value;

    public OracleParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /** The value as text, or null when it is a list of items. */
    public String getString() {
        return value instanceof String ? (String) value : null;
    }

    /** The nested item of the name (case-insensitive), or null. */
    public OracleParam find(String childName) {
        if (value instanceof Vector) {
            for (Object item : (Vector) value) {
                OracleParam p = (OracleParam) item;
                if (p.getName().equalsIgnoreCase(childName)) {
                    return p;
                }
                OracleParam nested = p.find(childName);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        if (value instanceof Vector) {
            StringBuilder sb = new StringBuilder("(").append(name).append('=');
            for (Object item : (Vector) value) {
                sb.append(item);
            }
            return sb.append(')').toString();
        }
        return "(" + name + "=" + value + ")";
    }
}
