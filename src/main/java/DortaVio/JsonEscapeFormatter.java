package DortaVio;

/**
 * The jsonescape formatter: the attribute value escaped for a JSON string.
 */
public class JsonEscapeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with the characters that JSON strings escape (quotes, backslashes, control characters) escaped.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The escaped string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.escapeJson(value, false);
    }
}
