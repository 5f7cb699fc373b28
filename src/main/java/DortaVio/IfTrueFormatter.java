package DortaVio;

/**
 * The iftrue formatter: one of two values as the attribute value is true or not.
 */
public class IfTrueFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(iftrue[, iffalse])]' desc='Returns iftrue if the attribute value is true, iffalse (by default an empty string) otherwise.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='iftrue' desc='The value returned if the attribute value is true.' required='true' />" +
                "<input name='iffalse' desc='The optional value returned otherwise.' default='' />" +
                "<output desc='The iftrue or iffalse value.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        return StringUtils.toBoolean(value, false) ? params[0] : (params.length > 1 ? params[1] : "");
    }
}
