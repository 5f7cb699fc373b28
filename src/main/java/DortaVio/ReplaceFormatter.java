package DortaVio;

/**
 * The replace formatter: the attribute value with every occurrence of a string replaced.
 */
public class ReplaceFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(oldvalue, newvalue)]' desc='Returns the attribute value with every occurrence of oldvalue replaced by newvalue.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='oldvalue' desc='The string to replace.' required='true' />" +
                "<input name='newvalue' desc='The replacement string.' required='true' />" +
                "<output desc='The resulting string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        return StringUtils.replace(value, params[0], params[1]);
    }
}
