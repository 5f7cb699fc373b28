package DortaVio;

/**
 * A formatter of the script engine: transforms the values of an attribute with the given
 * parameters, as in <code>[attr | name(param, ...)]</code>.
 */
public interface Formatter {

    /**
     * Gets the description of the formatter: an <code>rsb:info</code> element with its title,
     * inputs and output.
     */
    public String getInfo();

    /**
     * Formats the values of an attribute.
     *
     * @param values the values of the attribute.
     * @param params the parameters of the formatter.
     * @return the formatted value.
     */
    public String format(String[] values, String[] params) throws SqlException;
}
