package DortaVio;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The decimal formatter: the attribute value with a fixed number of decimal places.
 */
public class DecimalFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_places])]' desc='Returns the attribute value formatted with the specified number of decimal places.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='places' desc='The optional number of decimal places.' default='2' />" +
                "<output desc='The formatted number.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int places = params.length > 0 ? StringUtils.parseInt(params[0], 2) : 2;
        return BigDecimal.valueOf(StringUtils.parseDouble(value, 0.0)).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }
}
