package DortaVio;

/**
 * The expandtabs formatter: the attribute value with its tabs replaced by spaces.
 */
public class ExpandTabsFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_tabsize])]' desc='Returns the attribute value with each tab replaced by spaces up to the next tab stop.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='tabsize' desc='The optional distance between tab stops.' default='8' />" +
                "<output desc='The string with tabs expanded.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int tabSize = params.length > 0 ? StringUtils.parseInt(params[0], 8) : 8;
        StringBuilder sb = new StringBuilder(value.length());
        int column = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\t') {
                int spaces = tabSize > 0 ? tabSize - column % tabSize : 0;
                for (int j = 0; j < spaces; j++) {
                    sb.append(' ');
                }
                column += spaces;
            } else {
                sb.append(c);
                column = c == '\n' || c == '\r' ? 0 : column + 1;
            }
        }
        return sb.toString();
    }
}
