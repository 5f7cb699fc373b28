package DortaVio;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The round formatter: the attribute value rounded to a number of decimal places.
 */
public class RoundFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_places])]' desc='Returns the attribute value rounded to the specified number of decimal places.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='places' desc='The optional number of decimal places.' default='0' />" +
                "<output desc='The rounded number.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int places = params.length > 0 ? StringUtils.parseInt(params[0], 0) : 0;
        BigDecimal d = BigDecimal.valueOf(StringUtils.parseDouble(value, 0.0)).setScale(places, RoundingMode.HALF_UP);
        return StringUtils.formatDouble(d.doubleValue());
    }
}
