package DortaVio;

/**
 * The ceiling formatter: the smallest integer not less than the attribute value.
 */
public class CeilingFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the smallest integer greater than or equal to the attribute value.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The ceiling of the number.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.formatDouble(Math.ceil(StringUtils.parseDouble(value, 0.0)));
    }
}
