package DortaVio;

/**
 * The csvescape formatter: the attribute value escaped as a field of comma separated values.
 */
public class CsvEscapeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value quoted when it holds a quote, a line break or the comma, with its quotes doubled.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The escaped field.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (value.indexOf('"') < 0 && value.indexOf('\n') < 0 && value.indexOf('\r') < 0 && value.indexOf(',') < 0) {
            return value;
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
