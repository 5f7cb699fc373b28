package DortaVio;

/**
 * The add formatter: the sum of the attribute value and the parameters.
 */
public class AddFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, value...])]' desc='Returns the sum of the attribute value and the parameters.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The number to add to the attribute value.' required='true' />" +
                "<output desc='The sum.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        double sum = StringUtils.parseDouble(value, 0.0);
        for (String p : params) {
            sum += StringUtils.parseDouble(p, 0.0);
        }
        return StringUtils.formatDouble(sum);
    }
}
