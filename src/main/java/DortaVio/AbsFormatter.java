package DortaVio;

/**
 * The abs formatter: the absolute value of the attribute value.
 */
public class AbsFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns the absolute value of the attribute value.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<output desc='The absolute value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        return StringUtils.formatDouble(Math.abs(StringUtils.parseDouble(value, 0.0)));
    }
}
