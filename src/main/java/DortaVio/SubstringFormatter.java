package DortaVio;

/**
 * The substring formatter: a part of the attribute value.
 */
public class SubstringFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_startindex[, integer_length])]' desc='Returns the part of the attribute value that starts at the start index, with length characters (by default the rest).'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='startindex' desc='The index (from 0) of the first character.' required='true' />" +
                "<input name='length' desc='The optional number of characters.' default='' />" +
                "<output desc='The substring.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int start = StringUtils.parseInt(params[0], 0);
        if (params.length > 1) {
            return StringUtils.substring(value, start, start + StringUtils.parseInt(params[1], 0));
        }
        return StringUtils.substring(value, start);
    }
}
