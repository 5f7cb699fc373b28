package DortaVio;

import java.io.File;

/**
 * The getcwd formatter: the current working directory.
 */
public class GetCwdFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the current working directory of the process.'>" +
                "<ns prefix=Path             name=http://www.vendor.example/formatters/path />" +
                "<output desc='The current working directory.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return new File("").getAbsolutePath();
    }
}
