package DortaVio;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The hmacsha1 formatter: the HMAC-SHA1 of the attribute value with a key.
 */
public class HmacSha1Formatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(key[, tobase64])]' desc='Computes the HMAC-SHA1 of the attribute value with the passed-in key.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='key' desc='The string used as the secret key.' required='true' />" +
                "<input name='tobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string (else hexadecimal). Default is true.' default='true' />" +
                "<output desc='The HMAC-SHA1 value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set at least one parameter.");
        }
        if (StringUtils.isEmpty(value)) {
            return value;
        }
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(StringUtils.toUtf8Bytes(params[0]), "HmacSHA1"));
            byte[] hmacBytes = hmac.doFinal(StringUtils.toUtf8Bytes(value));
            if (params.length > 1 && !StringUtils.toBoolean(params[1], true)) {
                return StringUtils.newString(StringUtils.toHexChars(hmacBytes, true));
            }
            return StringUtils.toBase64(hmacBytes);
        } catch (GeneralSecurityException ex) {
            throw new SqlException(StringUtils.nameOf(this), ex.toString());
        }
    }
}
