package DortaVio;

/**
 * The floor formatter: the largest integer not greater than the attribute value.
 */
public class FloorFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the largest integer less than or equal to the attribute value.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The floor of the number.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.formatDouble(Math.floor(StringUtils.parseDouble(value, 0.0)));
    }
}
