package DortaVio;

/**
 * The filetimenow formatter: the current time as a Windows file time.
 */
public class FileTimeNowFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the current time as a Windows file time (100-nanosecond intervals since 1601-01-01 UTC).'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<output desc='The current file time.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return String.valueOf(ClockProvider.now().toFileTime());
    }
}
