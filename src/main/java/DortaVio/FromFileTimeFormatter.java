package DortaVio;

/**
 * The fromfiletime formatter: the date of a Windows file time.
 */
public class FromFileTimeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([outputformat])]' desc='Converts the Windows file time of the attribute value into a local date, formatted as specified.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='outputformat' desc='The optional format specifier.' default='' />" +
                "<output desc='The formatted date.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        long fileTime;
        try {
            fileTime = Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            throw new SqlException(StringUtils.nameOf(this), "The value '" + value + "' is not a valid file time.");
        }
        long millis = fileTime / 10000L - FILETIME_EPOCH_MILLIS;
        return ClockProvider.fromMillis(millis, false).format(params.length > 0 ? params[0] : null);
    }

    /** Milliseconds from 1601-01-01 to 1970-01-01. */
    private static final long FILETIME_EPOCH_MILLIS = 11644473600000L;
}
