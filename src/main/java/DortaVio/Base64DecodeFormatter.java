package DortaVio;

/**
 * The base64decode formatter: the text of the base64 encoded attribute value.
 */
public class Base64DecodeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([charset])]' desc='Decodes the base64 encoded attribute value into text.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='charset' desc='The optional character set of the decoded text.' default='UTF-8' />" +
                "<output desc='The decoded text.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        try {
            return StringUtils.newString(StringUtils.decodeToBytes(value), params.length > 0 ? params[0] : null);
        } catch (IllegalArgumentException ex) {
            throw new SqlException(StringUtils.nameOf(this), "The value is not valid base64: " + ex.getMessage());
        }
    }
}
