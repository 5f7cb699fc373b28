package DortaVio;

/**
 * The sqlescape formatter: the attribute value escaped for a SQL string literal.
 */
public class SqlEscapeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with each single quote doubled, for use in a SQL string literal.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The escaped string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return value.replace("'", "''");
    }
}
