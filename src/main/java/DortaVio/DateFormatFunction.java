package DortaVio;

/**
 * The todate formatter: the date of the attribute value converted from one format to another.
 */
public class DateFormatFunction extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(outputformat[, inputformat])]' desc='Returns the date specified by the attribute value, read with the input format and written with the output format.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='outputformat' desc='The output format specifier, for example s, r, file or yyyy-MM-dd.' required='true' />" +
                "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.' default='' />" +
                "<output desc='The formatted date.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String inputFormat = params.length > 1 ? params[1] : null;
        return ClockProvider.parse(value, ClockProvider.now(), inputFormat).format(params[0]);
    }
}
