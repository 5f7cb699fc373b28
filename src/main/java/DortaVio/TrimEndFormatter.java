package DortaVio;

/**
 * The trimend formatter: the attribute value without trailing characters.
 */
public class TrimEndFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([characters])]' desc='Returns the attribute value with the trailing white space (or the specified characters) removed.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='characters' desc='The optional characters to remove. Default is white space.' default='' />" +
                "<output desc='The trimmed string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String chars = params.length > 0 && params[0].length() > 0 ? params[0] : null;
        int end = value.length();
        while (end > 0 && (chars == null ? Character.isWhitespace(value.charAt(end - 1)) : chars.indexOf(value.charAt(end - 1)) >= 0)) {
            end--;
        }
        return value.substring(0, end);
    }
}
