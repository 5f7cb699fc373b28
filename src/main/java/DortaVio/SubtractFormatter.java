package DortaVio;

/**
 * The subtract formatter: the attribute value minus the parameters.
 */
public class SubtractFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, value...])]' desc='Returns the attribute value minus the parameters.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The number to subtract from the attribute value.' required='true' />" +
                "<output desc='The difference.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        double result = StringUtils.parseDouble(value, 0.0);
        for (String p : params) {
            result -= StringUtils.parseDouble(p, 0.0);
        }
        return StringUtils.formatDouble(result);
    }
}
