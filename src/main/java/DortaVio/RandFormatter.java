package DortaVio;

import java.util.Random;

/**
 * The rand formatter: a random number.
 */
public class RandFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([integer_max])]' desc='Returns a random integer from 0 to max - 1, or a random number between 0 and 1 when max is not set.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='max' desc='The optional upper bound (exclusive).' default='' />" +
                "<output desc='The random number.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length > 0 && !StringUtils.isNullOrEmpty(params[0])) {
            int max = StringUtils.parseInt(params[0], 0);
            if (max <= 0) {
                throw new SqlException(StringUtils.nameOf(this), "The maximum must be a positive integer.");
            }
            return String.valueOf(RANDOM.nextInt(max));
        }
        return String.valueOf(RANDOM.nextDouble());
    }

    private static final Random RANDOM = new Random();
}
