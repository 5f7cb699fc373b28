package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arraymode formatter: the most frequent value of an array attribute.
 */
public class ArrayModeFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the value that occurs most often in the attribute; the first one on a tie.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The most frequent value, or an empty string if the attribute has no value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        if (values == null || values.length == 0) {
            return "";
        }
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String v : values) {
            Integer c = counts.get(v);
            counts.put(v, c == null ? 1 : c + 1);
        }
        String mode = values[0];
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > counts.get(mode)) {
                mode = e.getKey();
            }
        }
        return mode == null ? "" : mode;
    }
}
