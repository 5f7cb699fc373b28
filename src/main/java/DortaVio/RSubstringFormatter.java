package DortaVio;

/**
 * The rsubstring formatter: a part of the attribute value counted from its end.
 */
public class RSubstringFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_startindex[, integer_length])]' desc='Returns the part of the attribute value that starts startindex characters before its end, with length characters (by default the rest).'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='startindex' desc='The number of characters from the end at which the substring starts.' required='true' />" +
                "<input name='length' desc='The optional number of characters.' default='' />" +
                "<output desc='The substring.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int start = value.length() - StringUtils.parseInt(params[0], 0);
        if (params.length > 1) {
            return StringUtils.substring(value, start, start + StringUtils.parseInt(params[1], 0));
        }
        return StringUtils.substring(value, start);
    }
}
