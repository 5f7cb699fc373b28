package DortaVio;

import java.time.Year;

/**
 * The isleap formatter: whether the year of the attribute value is a leap year.
 */
public class IsLeapFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value (a year or a date) is in a leap year, false (or iffalse) otherwise.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='iftrue' desc='The optional value returned if the year is a leap year.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String ifTrue = params.length > 0 ? params[0] : "true";
        String ifFalse = params.length > 1 ? params[1] : "false";
        int year = StringUtils.parseInt(value, -1);
        if (year < 0) {
            year = ClockProvider.parse(value).getYear();
        }
        return Year.isLeap(year) ? ifTrue : ifFalse;
    }
}
