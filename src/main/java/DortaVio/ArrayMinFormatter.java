package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

/**
 * The arraymin formatter: the smallest of the numeric values of an array attribute.
 */
public class ArrayMinFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the smallest numeric value of the attribute.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The minimum, or an empty string if the attribute has no numeric value.'/>" +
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
        return StringUtils.formatDouble(Collections.min(numbers));
    }
}
