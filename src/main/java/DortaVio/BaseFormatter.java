package DortaVio;

/**
 * Base of the formatters that work on one value of an attribute: the script engine calls
 * {@link #format(String[], String[])}, which formats the first value of the attribute (an
 * empty string when it has none) with the parameters of the formatter.
 */
public abstract class BaseFormatter implements Formatter {

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        String value = values == null || values.length == 0 || values[0] == null ? "" : values[0];
        return format(value, params == null ? new String[0] : params);
    }

    /**
     * Formats one value of an attribute.
     *
     * @param value the value of the attribute.
     * @param params the parameters of the formatter.
     * @return the formatted value.
     */
    public abstract String format(String value, String[] params) throws SqlException;
}
