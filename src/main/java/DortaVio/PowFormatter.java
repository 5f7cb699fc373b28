package DortaVio;

/**
 * The pow formatter: the attribute value raised to the power of the parameter.
 */
public class PowFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(exponent)]' desc='Returns the attribute value raised to the power of the parameter.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='exponent' desc='The exponent.' required='true' />" +
                "<output desc='The power.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        return StringUtils.formatDouble(Math.pow(StringUtils.parseDouble(value, 0.0), StringUtils.parseDouble(params[0], 0.0)));
    }
}
