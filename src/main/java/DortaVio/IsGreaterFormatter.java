package DortaVio;

/**
 * The isgreater formatter: whether the attribute value is greater than the parameter.
 */
public class IsGreaterFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ifgreater][, ifnotgreater])]' desc='Returns true (or ifgreater) if the attribute value is greater than the parameter value, false (or ifnotgreater) otherwise.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The numeric value to compare with the attribute value.' required='true' />" +
                "<input name='ifgreater' desc='The optional value returned if the attribute value is greater.' default='true' />" +
                "<input name='ifnotgreater' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or ifgreater/ifnotgreater as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        return StringUtils.parseDouble(value, 0.0) > StringUtils.parseDouble(params[0], 0.0) ? ifTrue : ifFalse;
    }
}
