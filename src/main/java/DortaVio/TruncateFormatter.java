package DortaVio;

/**
 * The truncate formatter: the attribute value cut to a maximum length.
 */
public class TruncateFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_length[, suffix])]' desc='Returns the attribute value cut to the specified length; the optional suffix is appended when the value is cut.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='length' desc='The maximum number of characters.' required='true' />" +
                "<input name='suffix' desc='The optional string appended when the value is cut, for example ...' default='' />" +
                "<output desc='The truncated string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int length = Math.max(0, StringUtils.parseInt(params[0], 0));
        if (value.length() <= length) {
            return value;
        }
        return value.substring(0, length) + (params.length > 1 ? params[1] : "");
    }
}
