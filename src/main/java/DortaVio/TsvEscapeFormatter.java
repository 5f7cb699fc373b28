package DortaVio;

/**
 * The tsvescape formatter: the attribute value escaped as a field of tab separated values.
 */
public class TsvEscapeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with backslashes, tabs and line breaks written as the escapes \\\\\\\\, \\\\t, \\\\n and \\\\r.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The escaped field.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }
}
