package DortaVio;

/**
 * The xmldecode formatter: the attribute value with the XML entities decoded.
 */
public class XmlDecodeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the attribute value with the XML entities replaced by the characters they stand for.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The decoded string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.unescapeXml(value);
    }
}
