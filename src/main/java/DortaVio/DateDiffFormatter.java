package DortaVio;

/**
 * The datediff formatter: the number of date parts between the date of the attribute value and another date.
 */
public class DateDiffFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(datepart, date)]' desc='Returns the number of dateparts (year, quarter, month, week, day, hour, minute or second) from the attribute value date to the date parameter.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='datepart' desc='The part to count: year, quarter, month, week, day, hour, minute or second.' required='true' />" +
                "<input name='date' desc='The end date.' required='true' />" +
                "<output desc='The number of dateparts, negative if the end date is earlier.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        ClockProvider start = ClockProvider.parse(value);
        ClockProvider end = ClockProvider.parse(params[1]);
        String part = params[0].trim().toLowerCase();
        int months = (end.getYear() - start.getYear()) * 12 + end.getMonth() - start.getMonth();
        long seconds = (end.getTime() - start.getTime()) / 1000;
        if (part.equals("year") || part.equals("yyyy") || part.equals("yy")) {
            return String.valueOf(end.getYear() - start.getYear());
        } else if (part.equals("quarter") || part.equals("qq") || part.equals("q")) {
            return String.valueOf(quarterOf(end) - quarterOf(start));
        } else if (part.equals("month") || part.equals("mm") || part.equals("m")) {
            return String.valueOf(months);
        } else if (part.equals("week") || part.equals("wk") || part.equals("ww")) {
            return String.valueOf(seconds / (7 * 86400));
        } else if (part.equals("day") || part.equals("dd") || part.equals("d")) {
            return String.valueOf(seconds / 86400);
        } else if (part.equals("hour") || part.equals("hh")) {
            return String.valueOf(seconds / 3600);
        } else if (part.equals("minute") || part.equals("mi") || part.equals("n")) {
            return String.valueOf(seconds / 60);
        } else if (part.equals("second") || part.equals("ss") || part.equals("s")) {
            return String.valueOf(seconds);
        }
        throw new SqlException(StringUtils.nameOf(this), "Unknown datepart: " + params[0] + ".");
    }

    private static int quarterOf(ClockProvider date) {
        return date.getYear() * 4 + (date.getMonth() - 1) / 3;
    }
}
