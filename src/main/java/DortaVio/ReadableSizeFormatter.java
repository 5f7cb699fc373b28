package DortaVio;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The readablesize formatter: a number of bytes as a readable size (1.5 KB).
 */
public class ReadableSizeFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_places])]' desc='Returns the number of bytes of the attribute value as a readable size in B, KB, MB, GB or TB.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='places' desc='The optional number of decimal places.' default='1' />" +
                "<output desc='The readable size.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int places = params.length > 0 ? StringUtils.parseInt(params[0], 1) : 1;
        String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        double size = StringUtils.parseDouble(value, 0.0);
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        BigDecimal d = new BigDecimal(size).setScale(unit == 0 ? 0 : places, RoundingMode.HALF_UP);
        return StringUtils.formatDouble(d.doubleValue()) + " " + units[unit];
    }
}
