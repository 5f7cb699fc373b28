package DortaVio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * The filectime formatter: the creation time of the file of the attribute value.
 */
public class FileCTimeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([outputformat])]' desc='Returns the creation time of the file specified by the attribute value.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<input name='outputformat' desc='The optional format specifier.' default='s' />" +
                "<output desc='The creation time of the file.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (StringUtils.isNullOrEmpty(value)) {
            return "";
        }
        try {
            BasicFileAttributes attributes = Files.readAttributes(Paths.get(value), BasicFileAttributes.class);
            long millis = attributes.creationTime().toMillis();
            Date created = new Date(millis > 0 ? millis : attributes.lastModifiedTime().toMillis());
            return new ClockProvider(created).format(params.length > 0 && params[0].length() > 0 ? params[0] : "s");
        } catch (IOException ex) {
            throw new SqlException(StringUtils.nameOf(this), "Cannot read the file '" + value + "': " + ex.getMessage());
        }
    }
}
