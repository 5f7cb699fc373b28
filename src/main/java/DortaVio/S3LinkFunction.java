package DortaVio;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class S3LinkFunction extends BaseFormatter
    implements Formatter {


  @Override
  public String getInfo() {
    return
        "<rsb:info title='[ rss:attr | s3link(sharedkey, accesskey, bucket, path) ]' desc='Retrieves the link required for S3.'>" +
        "<ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc />" +
        "<input name=sharedkey   desc='The shared key used to access Amazon.' required=true />" +
        "<input name=accesskey   desc='The access key used to access Amazon.' required=true />" +
        "<input name=bucket      desc='The bucket used to access Amazon.' required=true />" +
        "<input name=path        desc='The path within the bucket for your Amazon account.' required=true />" +
        "<output desc='The link required for S3.'/>" +
        "</rsb:info>";
  }

  /**
   * Returns an S3 link to the path in the bucket, signed with the shared key (the key itself is not in the
   * link) and valid for an hour.
   *
   * @param attr
   * @param params sharedkey, accesskey, bucket and path
   * @return the S3 link.
   * @throws SqlException if fewer than four parameters are given
   */
  @Override
  public String format(String attr, String params[]) throws
      SqlException {
    if (params.length < 4) {
      throw new SqlException("missingparameters",
          "You must provide at least a sharedkey, accesskey, bucket, and path in order to retrieve a link");
    }

    long expires = System.currentTimeMillis() / 1000 + 3600;
    String path = StringUtils.urlEncode(params[3]).replace("+", "%20").replace("%2F", "/");
    try {
      Mac hmac = Mac.getInstance("HmacSHA1");
      hmac.init(new SecretKeySpec(StringUtils.toUtf8Bytes(params[0]), "HmacSHA1"));
      String signature = StringUtils.toBase64(hmac.doFinal(StringUtils.toUtf8Bytes("GET\n\n\n" + expires + "\n/" + params[2] + "/" + path)));
      return "https://" + params[2] + ".s3.amazonaws.com/" + path + "?AWSAccessKeyId=" + StringUtils.urlEncode(params[1]) + "&Expires=" + expires + "&Signature=" + StringUtils.urlEncode(signature);
    } catch (GeneralSecurityException ex) {
      throw new SqlException(StringUtils.nameOf(this), ex.toString());
    }
  }

}
