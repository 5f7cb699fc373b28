package DortaVio;

/**
 * The endswith formatter: whether the attribute value ends with the parameter.
 */
public class EndsWithFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(substring[, iftrue][, iffalse])]' desc='Returns true (or iftrue) if the attribute value ends with the specified parameter, false (or iffalse) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='substring' desc='The string expected at the end.' required='true' />" +
                "<input name='iftrue' desc='The optional value returned if the attribute value ends with the parameter value.' default='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or iftrue/iffalse as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        String ifTrue = params.length > 1 ? params[1] : "true";
        String ifFalse = params.length > 2 ? params[2] : "false";
        return value.endsWith(params[0]) ? ifTrue : ifFalse;
    }
}
