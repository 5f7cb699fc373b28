/*
 * Formatter that computes an HmacMD5 code of the input string, using the first parameter as the
 * UTF-8 key. The result is Base64 text by default, and a false second parameter picks encodeBytes
 * instead.
 */
package DortaVio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMd5Formatter extends BaseFormatter implements Formatter {
  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | hmacmd5([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacMD5 algorithm.'>" + "<ns prefix=String         name=http://www.brightpath.example/formatters/string />"
        + "<input name='key' desc='The string as a secret key used for encryption.' required='true' />"
        + "<input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' />"
        + "<output desc='The encrypted result.'/>" + "</rsb:info>";
  }

  @Override
  public String format(String result, String[] parms) throws SqlException {
    // The key parameter is required even when the input is empty.
    if (parms.length < 1) {
      throw new SqlException(StringUtils.nameOf(this), "You must set at least one parameter.");
    }

    if (StringUtils.isEmpty(result)) {
      return result;
    }

    try {
      byte[] secretBytes = parms[0].getBytes("UTF-8");
      Mac hmac = Mac.getInstance("HmacMD5");
      hmac.init(new SecretKeySpec(secretBytes, "HmacMD5"));
      byte[] hmacBytes = hmac.doFinal(result.getBytes("UTF-8"));

      //if the second parameter is given check if we should get the base64 encoded value (which is the default)
      if ((parms.length > 1) && !StringUtils.toBoolean(parms[1], true)) {
        return StringUtils.toStringValue(StringUtils.encodeBytes(hmacBytes, true));
      } else {
        return StringUtils.encodeBase64(hmacBytes);
      }
    } catch (Exception ex) {
      // Any failure, from the JCA provider or from encoding, is wrapped with its toString text as
      // the message.
      throw new SqlException(StringUtils.nameOf(this), ex.toString(), ex.getCause());
    }
  }

}
