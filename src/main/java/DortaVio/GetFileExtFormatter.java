package DortaVio;

/**
 * The getfileext formatter: the extension of the path of the attribute value.
 */
public class GetFileExtFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the extension of the path specified by the attribute value, with its dot.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<output desc='The extension, or an empty string if the file name has none.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.getExtension(value);
    }
}
