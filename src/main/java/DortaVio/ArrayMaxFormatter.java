package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

/**
 * The arraymax formatter: the largest of the numeric values of an array attribute.
 */
public class ArrayMaxFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the largest numeric value of the attribute.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The maximum, or an empty string if the attribute has no numeric value.'/>" +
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
        return StringUtils.formatDouble(Collections.max(numbers));
    }
}
