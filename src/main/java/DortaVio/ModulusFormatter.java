package DortaVio;

/**
 * The modulus formatter: the remainder of the attribute value divided by the parameter.
 */
public class ModulusFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(divisor)]' desc='Returns the remainder of the attribute value divided by the parameter.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='divisor' desc='The number to divide the attribute value by.' required='true' />" +
                "<output desc='The remainder.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        double divisor = StringUtils.parseDouble(params[0], 0.0);
        if (divisor == 0) {
            throw new SqlException(StringUtils.nameOf(this), "Division by zero.");
        }
        return StringUtils.formatDouble(StringUtils.parseDouble(value, 0.0) % divisor);
    }
}
