package DortaVio;

/**
 * The capitalizeall formatter: the attribute value with the first letter of each word in upper case.
 */
public class CapitalizeAllFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with the first character of every word in upper case.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The capitalized string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        StringBuilder sb = new StringBuilder(value.length());
        boolean start = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            sb.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return sb.toString();
    }
}
