package DortaVio;

/**
 * The flattenxml formatter: the XML of the attribute value on one line.
 */
public class FlattenXmlFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the XML of the attribute value with the white space between elements and the line breaks removed.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<output desc='The flattened XML.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return value.replaceAll(">\\s+<", "><").replaceAll("[\\r\\n]+", " ").trim();
    }
}
