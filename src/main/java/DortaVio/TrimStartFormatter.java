package DortaVio;

/**
 * The trimstart formatter: the attribute value without leading characters.
 */
public class TrimStartFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([characters])]' desc='Returns the attribute value with the leading white space (or the specified characters) removed.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='characters' desc='The optional characters to remove. Default is white space.' default='' />" +
                "<output desc='The trimmed string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String chars = params.length > 0 && params[0].length() > 0 ? params[0] : null;
        int start = 0;
        while (start < value.length() && (chars == null ? Character.isWhitespace(value.charAt(start)) : chars.indexOf(value.charAt(start)) >= 0)) {
            start++;
        }
        return value.substring(start);
    }
}
