package DortaVio;

/**
 * The multiply formatter: the product of the attribute value and the parameters.
 */
public class MultiplyFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, value...])]' desc='Returns the product of the attribute value and the parameters.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The number to multiply the attribute value by.' required='true' />" +
                "<output desc='The product.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        double product = StringUtils.parseDouble(value, 0.0);
        for (String p : params) {
            product *= StringUtils.parseDouble(p, 0.0);
        }
        return StringUtils.formatDouble(product);
    }
}
