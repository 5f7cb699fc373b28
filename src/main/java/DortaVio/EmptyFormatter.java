package DortaVio;

/**
 * The empty formatter: whether the attribute value is empty.
 */
public class EmptyFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "([ifempty][, ifnotempty])]' desc='Returns true (or ifempty) if the attribute value is empty, false (or ifnotempty) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='ifempty' desc='The optional value returned if the attribute value is empty.' default='true' />" +
                "<input name='ifnotempty' desc='The optional value returned otherwise.' default='false' />" +
                "<output desc='The string true/false or ifempty/ifnotempty as described.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        String ifTrue = params.length > 0 ? params[0] : "true";
        String ifFalse = params.length > 1 ? params[1] : "false";
        return StringUtils.isNullOrEmpty(value) ? ifTrue : ifFalse;
    }
}
