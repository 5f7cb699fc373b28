package DortaVio;

/**
 * The equals formatter: whether the attribute value equals the parameter as a string.
 */
public class EqualsFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ifequal][, ifnotequal])]' desc='Returns true (or ifequal) if the attribute value is the same string as the parameter, false (or ifnotequal) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='value' desc='The string to compare with the attribute value.' required='true' />" +
                "<input name='ifequal' desc='The optional value returned if the strings are equal.' default='true' />" +
                "<input name='ifnotequal' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or ifequal/ifnotequal as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        return value.equals(params[0]) ? ifTrue : ifFalse;
    }
}
