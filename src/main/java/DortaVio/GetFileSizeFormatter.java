package DortaVio;

import java.io.File;

/**
 * The getfilesize formatter: the size in bytes of the file of the attribute value.
 */
public class GetFileSizeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the size in bytes of the file specified by the attribute value.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<output desc='The size of the file.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        File file = new File(value);
        if (!file.isFile()) {
            throw new SqlException(StringUtils.nameOf(this), "The file '" + value + "' does not exist.");
        }
        return String.valueOf(file.length());
    }
}
