package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The arrayaverage formatter: the average of the numeric values of an array attribute.
 */
public class ArrayAverageFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the average of the numeric values of the attribute.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The average, or an empty string if the attribute has no numeric value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        List<Double> numbers = new ArrayList<Double>();
        if (values != null) {
            for (String v : values) {
                if (StringUtils.isNumeric(v)) {
                    numbers.add(Double.valueOf(v.trim()));
                }
            }
        }
        if (numbers.isEmpty()) {
            return "";
        }
        double sum = 0;
        for (double d : numbers) {
            sum += d;
        }
        return StringUtils.formatDouble(sum / numbers.size());
    }
}
