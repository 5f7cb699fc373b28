package DortaVio;

/**
 * The just formatter: the attribute value justified left, right or center in a string of the given width.
 */
public class JustFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_width[, alignment][, fillchar])]' desc='Returns the attribute value justified in a string of the specified width: left (the default), right or center.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='width' desc='The width of the result.' required='true' />" +
                "<input name='alignment' desc='The optional alignment: left, right or center.' default='left' />" +
                "<input name='fillchar' desc='The optional padding character.' default=' ' />" +
                "<output desc='The justified string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int width = StringUtils.parseInt(params[0], 0);
        String alignment = params.length > 1 ? params[1].trim().toLowerCase() : "left";
        char fill = params.length > 2 && params[2].length() > 0 ? params[2].charAt(0) : ' ';
        int total = Math.max(0, width - value.length());
        int left = alignment.equals("right") ? total : alignment.equals("center") ? total / 2 : 0;
        StringBuilder sb = new StringBuilder(value);
        for (int i = 0; i < left; i++) {
            sb.insert(0, fill);
        }
        while (sb.length() < width) {
            sb.append(fill);
        }
        return sb.toString();
    }
}
