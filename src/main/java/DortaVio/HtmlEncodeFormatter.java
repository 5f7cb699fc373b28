package DortaVio;

/**
 * The htmlencode formatter: the attribute value with the HTML special characters replaced by entities.
 */
public class HtmlEncodeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with the characters &, <, > and double quotes replaced by HTML entities, and the characters beyond ASCII by numeric references.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The HTML encoded string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default:
                if (c > 127) {
                    int cp = value.codePointAt(i);
                    sb.append("&#").append(cp).append(';');
                    i += Character.charCount(cp) - 1;
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
