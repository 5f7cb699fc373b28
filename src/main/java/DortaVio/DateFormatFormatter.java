package DortaVio;

/**
 * The date formatter: the date of the attribute value (or the current date) in a format.
 */
public class DateFormatFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | date([outputformat][, inputformat])]' desc='Returns the date specified by the attribute value, or the current date if it is empty, formatted as specified.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='outputformat' desc='The optional format specifier. Default is d (short date).' default='d' />" +
                "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.' default='' />" +
                "<output desc='The formatted date.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String outputFormat = params.length > 0 && params[0].length() > 0 ? params[0] : "d";
        String inputFormat = params.length > 1 ? params[1] : null;
        ClockProvider date = StringUtils.isNullOrEmpty(value) ? ClockProvider.now() : ClockProvider.parse(value, null, inputFormat);
        return date.format(outputFormat);
    }
}
