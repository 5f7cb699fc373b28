package DortaVio;

/**
 * The base64encode formatter: the attribute value encoded in base64.
 */
public class Base64EncodeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([charset])]' desc='Encodes the attribute value in base64.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='charset' desc='The optional character set of the attribute value.' default='UTF-8' />" +
                "<output desc='The base64 encoded string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length > 0 && !StringUtils.isNullOrEmpty(params[0])) {
            return StringUtils.toBase64(StringUtils.getBytes(value, params[0]));
        }
        return StringUtils.encodeString(value);
    }
}
