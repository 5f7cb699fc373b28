/*
 * Converts a date-time string to a file-time string by parsing it against the current clock, with
 * an optional input format, and formatting the result with the "file" format.
 */
package DortaVio;

public class ToFileTimeFunction extends BaseFormatter implements Formatter {
    public ToFileTimeFunction() {
    }

    @Override
    public String getInfo() {
        return "<rsb:info title=\'[rss:attr | tofiletime([inputformat])]\' desc=\'Converts a valid datetime to a valid file time value.\'>" +
            "<ns prefix=\'Date\'           name=http://www.vendor.example/formatters/date />" +
            "<input name=\'inputformat\' desc=\'The optional input format specifier. Default is autodetected.\'/>" +
            "<output desc=\'The datetime string converted to a valid file-time string.\'/></rsb:info>";
    }

    /**
     * args[0], when present, is the input format; otherwise null is passed. Any failure is
     * rethrown as SqlException with this class's name and the cause's message.
     */
    @Override
    public String format(String input, String[] args) throws SqlException {
        try {
            String inputFormat = null;
            if(args != null && args.length > 0) {
                inputFormat = args[0];
            }

            return StringUtils.parseDate(input, ClockProvider.current(), inputFormat).formatAs("file");
        } catch (Exception e) {
            throw new SqlException(StringUtils.getClassName(this), StringUtils.getMessage(e));
        }
    }
}
