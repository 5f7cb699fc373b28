package DortaVio;

/**
 * The getfilename formatter: the file name of the path of the attribute value.
 */
public class GetFileNameFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([includeextension])]' desc='Returns the file name of the path specified by the attribute value.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='includeextension' desc='The optional boolean that keeps the extension of the file name.' default='true' />" +
                "<output desc='The file name.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        boolean withExtension = params.length < 1 || StringUtils.toBoolean(params[0], true);
        return withExtension ? StringUtils.getFileName(value) : StringUtils.getBaseName(value);
    }
}
