package DortaVio;

/**
 * The wordwrap formatter: the attribute value broken into lines of at most a given width.
 */
public class WordWrapFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_width[, newline])]' desc='Returns the attribute value with line breaks inserted between words so that no line is longer than the width (unless a word is).'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='width' desc='The maximum length of a line.' required='true' />" +
                "<input name='newline' desc='The optional line break string.' default='\\\\n' />" +
                "<output desc='The wrapped string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int width = StringUtils.parseInt(params[0], 80);
        String newline = params.length > 1 ? params[1] : "\n";
        StringBuilder sb = new StringBuilder(value.length());
        int lineLength = 0;
        for (String word : value.trim().split("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            if (lineLength > 0 && lineLength + 1 + word.length() > width) {
                sb.append(newline);
                lineLength = 0;
            } else if (lineLength > 0) {
                sb.append(' ');
                lineLength++;
            }
            sb.append(word);
            lineLength += word.length();
        }
        return sb.toString();
    }
}
