package DortaVio;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The tomonth formatter: the name of the month whose number is the attribute value.
 */
public class ToMonthFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([abbreviate])]' desc='Returns the name of the month (1 to 12) specified by the attribute value.'>" +
                "<ns prefix=Date             name=http://www.vendor.example/formatters/date />" +
                "<input name='abbreviate' desc='The optional boolean that asks for the three-letter name.' default='false' />" +
                "<output desc='The name of the month, for example January.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int month = StringUtils.parseInt(value, 0);
        if (month < 1 || month > 12) {
            throw new SqlException(StringUtils.nameOf(this), "The value '" + value + "' is not a valid month.");
        }
        boolean abbreviate = params.length > 0 && StringUtils.toBoolean(params[0], false);
        return Month.of(month).getDisplayName(abbreviate ? TextStyle.SHORT : TextStyle.FULL, Locale.US);
    }
}
