package DortaVio;

import java.io.File;
import java.util.Date;

/**
 * The getfilemtime formatter: the last modification time of the file of the attribute value.
 */
public class GetFileMTimeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([outputformat])]' desc='Returns the last modification time of the file specified by the attribute value.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='outputformat' desc='The optional format specifier.' default='s' />" +
                "<output desc='The modification time of the file.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (StringUtils.isNullOrEmpty(value)) {
            return "";
        }
        File file = new File(value);
        if (!file.exists()) {
            throw new SqlException(StringUtils.nameOf(this), "The file '" + value + "' does not exist.");
        }
        return new ClockProvider(new Date(file.lastModified())).format(params.length > 0 && params[0].length() > 0 ? params[0] : "s");
    }
}
