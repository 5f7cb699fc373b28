/*
 * Formatter that hashes the UTF-8 bytes of the input with a named digest, SHA-256 by default. It
 * returns Base64 text, or hex characters when the second parameter is false. Any failure,
 * including an unknown algorithm name, is rethrown as SqlException carrying the formatter's name
 * and the original message.
 */
package DortaVio;

import java.security.MessageDigest;

public class Sha2HashFunction extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | sha2hash([algorithm][,encodetobase64])]' desc='Computes the SHA-2 hash of the attribute value.'>" +
                        "<ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc />" +
                        "<input name='algorithm' desc='The algorithm name of the sha2 function. Default is SHA-256.' values='SHA-256, SHA-384, SHA-512' def='SHA-256' />" +
                        "<input name='encodetobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' values='true, false' def='true' />" +
                        "<output desc='The base 64 encoded SHA2 hash.'/></rsb:info>";
    }

    @Override
    public String format(String input, String[] parameters) throws SqlException {
        try {
            String algorithm = "SHA-256";
            // An empty first parameter keeps SHA-256. Any name MessageDigest recognises is
            // accepted, not just the three listed in getInfo.
            if (parameters.length > 0 && !StringUtils.isNullOrEmpty(parameters[0])) {
                algorithm = parameters[0];
            }

            boolean toBase64 = true;
            // toBoolean is given true as its fallback, so only a value it reads as false switches
            // the output to hex.
            if (parameters.length > 1 && !StringUtils.toBoolean(parameters[1], true)) {
                toBase64 = false;
            }

            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(input.getBytes("utf-8"));
            return toBase64 ? StringUtils.toBase64(digest) : StringUtils.newString(StringUtils.toHexChars(digest, true));
        } catch (Exception ex) {
            throw new SqlException(StringUtils.nameOf(this), ex.getMessage());
        }
    }
}
