package DortaVio;

/**
 * The toitalic formatter: the attribute value in italic HTML.
 */
public class ItalicFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value enclosed in an HTML i element.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<output desc='The italic HTML.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return "<i>" + value + "</i>";
    }
}
