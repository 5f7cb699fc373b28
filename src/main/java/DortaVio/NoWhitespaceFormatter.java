package DortaVio;

/**
 * The nowhitespace formatter: the attribute value without white space.
 */
public class NoWhitespaceFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with all white space removed.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The string without white space.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return value.replaceAll("\\s+", "");
    }
}
