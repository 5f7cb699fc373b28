package DortaVio;

/**
 * One parsed header: its name and value; continuation lines are appended to the value.
 */
public class HeaderEntry {

    private final String name;
    private String value;

    public HeaderEntry(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** Appends a continuation of the value, separated by a space. */
    public void appendValue(String more) {
        if (more == null || more.length() == 0) {
            return;
        }
        value = value.length() == 0 ? more : value + " " + more;
    }

    /** True when the header has the name, ignoring case. */
    public boolean hasName(String other) {
        return other != null && name.equalsIgnoreCase(other);
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
