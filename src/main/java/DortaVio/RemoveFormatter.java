package DortaVio;

/**
 * The remove formatter: the attribute value with a range of characters removed.
 */
public class RemoveFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_startindex[, integer_count])]' desc='Returns the attribute value with count characters (by default all the rest) removed from the start index.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='startindex' desc='The index (from 0) of the first character to remove.' required='true' />" +
                "<input name='count' desc='The optional number of characters to remove.' default='' />" +
                "<output desc='The resulting string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int start = StringUtils.parseInt(params[0], 0);
        int end = params.length > 1 ? start + StringUtils.parseInt(params[1], 0) : value.length();
        return StringUtils.substring(value, 0, start) + StringUtils.substring(value, end);
    }
}
