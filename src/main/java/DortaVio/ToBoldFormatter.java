package DortaVio;

/**
 * The tobold formatter: the attribute value in bold HTML.
 */
public class ToBoldFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value enclosed in an HTML b element.'>" +
                "<ns prefix=Html             name=http://www.vendor.example/formatters/html />" +
                "<output desc='The bold HTML.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return "<b>" + value + "</b>";
    }
}
