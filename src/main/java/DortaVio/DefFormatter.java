package DortaVio;

/**
 * The def formatter: the attribute value, or a default value when it is empty.
 */
public class DefFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(default)]' desc='Returns the attribute value, or the parameter if the attribute value is empty.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='default' desc='The value returned if the attribute value is empty.' required='true' />" +
                "<output desc='The attribute value or the default.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        return StringUtils.isNullOrEmpty(value) ? params[0] : value;
    }
}
