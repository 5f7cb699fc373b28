package DortaVio;

/**
 * The contains formatter: iftrue (by default "true") when the attribute value contains the
 * parameter, iffalse (by default "false") otherwise.
 */
public class ContainsFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | contains(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value contains the specified parameter, false (or iffalse) otherwise.'><ns prefix=String         name=http://www.formatters.example/formatters/string /><input name='substring' desc='The string to find.' required='true' /><input name='iftrue' desc='The optional value returned if the attribute value contains the parameter value.' default='true' /><input name='iffalse' desc='The optional value returned if the attribute value does not contain the parameter value.' default='false' /><output desc='The string true/false or iftrue/iffalse as described.'/></rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        return apply(values == null || values.length == 0 ? null : values[0], params);
    }

    /**
     * Checks whether the value contains the first parameter.
     *
     * @param value the value to search.
     * @param params the string to find, then the optional iftrue and iffalse values.
     */
    public String apply(String value, String[] params) throws SqlException {
        if (params == null || params.length < 1 || params[0] == null) {
            throw new SqlException("CONTAINS", "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        return value != null && value.contains(params[0]) ? ifTrue : ifFalse;
    }
}
