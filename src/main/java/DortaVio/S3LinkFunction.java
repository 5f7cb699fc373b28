package DortaVio;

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
   * Returns an S3 link built from the shared key, access key, bucket and path.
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

    return "s3://" + params[2] + ".s3.amazonaws.com/" + params[3] + "?SharedKey=" + params[0] + "&AccessKey=" + params[1];
  }

}
