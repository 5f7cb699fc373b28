package DortaVio;

/**
 * The dayofweek formatter: the name of the day of the week of the date of the attribute value.
 */
public class DayOfWeekFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([inputformat])]' desc='Returns the name of the day of the week of the date specified by the attribute value.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.' default='' />" +
                "<output desc='The name of the day of the week, for example Monday.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (value == null) {
            return null;
        }
        String inputFormat = params.length > 0 ? params[0] : null;
        ClockProvider date = ClockProvider.parse(value, null, inputFormat);
        return date.format("dddd");
    }
}
