/*
 * Formatter that treats the value as a file path and returns that file's last-modified time in "s"
 * format. getInfo describes the formatter in an rsb:info block.
 */
package DortaVio;

import java.io.File;
import java.util.Date;

public class FileCreationTimeAttribute extends BaseFormatter implements Formatter
{

    @Override
    public String getInfo()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ");
        sb.append(StringUtils.nameOf(this));
        sb.append("()]' desc='Returns the creation time of the file represented by the attribute value.'>");
        sb.append("<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />");
        sb.append("<output desc='The creation time of a file.'/>");
        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    public String format(String value, String[] args)
            throws SqlException
    {
        // A null or empty path gives an empty string, without touching the file system.
        if(StringUtils.isNullOrEmpty(value))
            return "";

        File fi = new File(value);
        // File.lastModified returns 0 for a file that does not exist, so a bad path yields the
        // epoch time rather than an error.
        Date dt = new Date(fi.lastModified());

        return new ClockProvider(dt).format("s");
    }

}
