package DortaVio;

/**
 * The ljust formatter: the attribute value left-justified in a string of the given width.
 */
public class LJustFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_width[, fillchar])]' desc='Returns the attribute value left-justified in a string of the specified width, padded on the right with the fill character.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='width' desc='The width of the result.' required='true' />" +
                "<input name='fillchar' desc='The optional padding character.' default=' ' />" +
                "<output desc='The left-justified string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int width = StringUtils.parseInt(params[0], 0);
        char fill = params.length > 1 && params[1].length() > 0 ? params[1].charAt(0) : ' ';
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < width) {
            sb.append(fill);
        }
        return sb.toString();
    }
}
