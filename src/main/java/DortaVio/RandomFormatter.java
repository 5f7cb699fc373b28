package DortaVio;

import java.util.Random;

/**
 * The random formatter: a random integer in a range.
 */
public class RandomFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_min][, integer_max])]' desc='Returns a random integer between min and max (inclusive).'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='min' desc='The optional lower bound.' default='0' />" +
                "<input name='max' desc='The optional upper bound.' default='100' />" +
                "<output desc='The random integer.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        int min = params.length > 0 ? StringUtils.parseInt(params[0], 0) : 0;
        int max = params.length > 1 ? StringUtils.parseInt(params[1], 100) : 100;
        if (max < min) {
            throw new SqlException(StringUtils.nameOf(this), "The maximum must not be less than the minimum.");
        }
        return String.valueOf(min + (long) Math.floor(RANDOM.nextDouble() * ((long) max - min + 1)));
    }

    private static final Random RANDOM = new Random();
}
