package DortaVio;

/**
 * The lfind formatter: the index (from 0) of the first occurrence of a string in the attribute
 * value, from an optional start index; -1 when it is not found.
 */
public class LFindFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | lfind(string[, startindex])]' desc='Returns the index of the first occurrence of the parameter in the attribute value, or -1 if it is not found.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='string' desc='The string to find.' required='true' /><input name='startindex' desc='The optional index to start the search from.' default='0' /><output desc='The index of the first occurrence of the string, or -1.'/></rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        return format(values == null || values.length == 0 ? null : values[0], params);
    }

    /**
     * Finds the first string of the parameters in the value.
     *
     * @param value the value to search.
     * @param params the string to find, then the optional start index.
     * @return the index of the string, or -1.
     */
    public String format(String value, String[] params) throws SqlException {
        if (params == null || params.length < 1 || params[0] == null) {
            throw new SqlException("LFIND", "You must set one parameter.");
        }
        String text = value == null ? "" : value;
        int start = 0;
        if (params.length > 1 && params[1] != null && params[1].trim().length() > 0) {
            try {
                start = Integer.parseInt(params[1].trim());
            } catch (NumberFormatException e) {
                throw new SqlException("LFIND", "The start index '" + params[1] + "' is not a valid number.");
            }
        }
        if (start < 0) {
            start = 0;
        }
        return String.valueOf(text.indexOf(params[0], start));
    }

    public String find(String value, String[] params) throws SqlException {
        return format(value, params);
    }
}
