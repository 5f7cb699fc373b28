package DortaVio;

/**
 * The dateadd formatter: the date of the attribute value moved by an interval.
 */
public class DateAddFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(datepart, integer_number[, outputformat])]' desc='Returns the date specified by the attribute value with the number of dateparts (year, quarter, month, week, day, hour, minute or second) added.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='datepart' desc='The part to add: year, quarter, month, week, day, hour, minute or second.' required='true' />" +
                "<input name='number' desc='The number of parts to add; negative to subtract.' required='true' />" +
                "<input name='outputformat' desc='The optional format specifier.' default='' />" +
                "<output desc='The resulting date.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        ClockProvider date = ClockProvider.parse(value);
        int number = StringUtils.parseInt(params[1], 0);
        String part = params[0].trim().toLowerCase();
        if (part.equals("year") || part.equals("yyyy") || part.equals("yy")) {
            date.addMonths(12 * number);
        } else if (part.equals("quarter") || part.equals("qq") || part.equals("q")) {
            date.addMonths(3 * number);
        } else if (part.equals("month") || part.equals("mm") || part.equals("m")) {
            date.addMonths(number);
        } else if (part.equals("week") || part.equals("wk") || part.equals("ww")) {
            date.addDays(7 * number);
        } else if (part.equals("day") || part.equals("dd") || part.equals("d")) {
            date.addDays(number);
        } else if (part.equals("hour") || part.equals("hh")) {
            date.shift(3600 * number);
        } else if (part.equals("minute") || part.equals("mi") || part.equals("n")) {
            date.shift(60 * number);
        } else if (part.equals("second") || part.equals("ss") || part.equals("s")) {
            date.shift(number);
        } else {
            throw new SqlException(StringUtils.nameOf(this), "Unknown datepart: " + params[0] + ".");
        }
        return date.format(params.length > 2 ? params[2] : null);
    }
}
