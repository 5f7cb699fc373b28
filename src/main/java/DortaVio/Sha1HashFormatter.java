package DortaVio;

/**
 * The sha1hash formatter: the SHA-1 hash of the attribute value.
 */
public class Sha1HashFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([encodetobase64])]' desc='Computes the SHA-1 hash of the attribute value.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<input name='encodetobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string (else hexadecimal). Default is true.' default='true' />" +
                "<output desc='The SHA-1 hash.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        byte[] digest = DigestUtil.hash("SHA-1", StringUtils.toUtf8Bytes(value));
        boolean toBase64 = params.length < 1 || StringUtils.toBoolean(params[0], true);
        return toBase64 ? StringUtils.toBase64(digest) : StringUtils.newString(StringUtils.toHexChars(digest, true));
    }
}
