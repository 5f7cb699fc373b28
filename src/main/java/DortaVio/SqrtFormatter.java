package DortaVio;

/**
 * The sqrt formatter: the square root of the attribute value.
 */
public class SqrtFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the square root of the attribute value.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The square root.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        double d = StringUtils.parseDouble(value, 0.0);
        if (d < 0) {
            throw new SqlException(StringUtils.nameOf(this), "Cannot compute the square root of a negative number.");
        }
        return StringUtils.formatDouble(Math.sqrt(d));
    }
}
