package DortaVio;

/**
 * The or formatter: true when the attribute value or any parameter is true.
 */
public class OrFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, value...])]' desc='Returns true if the attribute value or any of the parameters is true, false otherwise.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The boolean value to combine with the attribute value.' required='true' />" +
                "<output desc='The string true or false.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        boolean result = StringUtils.toBoolean(value, false);
        for (String p : params) {
            result = result || StringUtils.toBoolean(p, false);
        }
        return String.valueOf(result);
    }
}
