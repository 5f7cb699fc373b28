package DortaVio;

/**
 * The notequals formatter: whether the attribute value differs from the parameter as a string.
 */
public class NotEqualsFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ifnotequal][, ifequal])]' desc='Returns true (or ifnotequal) if the attribute value is not the same string as the parameter, false (or ifequal) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='value' desc='The string to compare with the attribute value.' required='true' />" +
                "<input name='ifnotequal' desc='The optional value returned if the strings differ.' default='true' />" +
                "<input name='ifequal' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or ifnotequal/ifequal as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        return !value.equals(params[0]) ? ifTrue : ifFalse;
    }
}
