package DortaVio;

/**
 * The getdirname formatter: the directory of the path of the attribute value.
 */
public class GetDirNameFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the directory part of the path specified by the attribute value.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<output desc='The directory, or an empty string if the path has none.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String dir = StringUtils.getDirectoryName(value);
        return dir == null ? "" : dir;
    }
}
