package DortaVio;

/**
 * The escapecharacter formatter: the attribute value with the given characters escaped.
 */
public class EscapeCharacterFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(characters[, escapechar])]' desc='Returns the attribute value with every occurrence of the specified characters (and of the escape character) preceded by the escape character.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='characters' desc='The characters to escape.' required='true' />" +
                "<input name='escapechar' desc='The optional escape character.' default='\\\\' />" +
                "<output desc='The escaped string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        char escape = params.length > 1 && params[1].length() > 0 ? params[1].charAt(0) : '\\';
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == escape || params[0].indexOf(c) >= 0) {
                sb.append(escape);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
