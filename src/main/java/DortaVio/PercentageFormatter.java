package DortaVio;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The percentage formatter: the attribute value as a percentage (0.25 gives 25%).
 */
public class PercentageFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_places])]' desc='Returns the attribute value multiplied by 100 and followed by a percent sign.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='places' desc='The optional number of decimal places.' default='0' />" +
                "<output desc='The percentage.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int places = params.length > 0 ? StringUtils.parseInt(params[0], 0) : 0;
        BigDecimal d = BigDecimal.valueOf(StringUtils.parseDouble(value, 0.0)).movePointRight(2).setScale(places, RoundingMode.HALF_UP);
        return d.toPlainString() + "%";
    }
}
