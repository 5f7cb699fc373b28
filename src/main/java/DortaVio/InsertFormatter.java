package DortaVio;

/**
 * The insert formatter: the attribute value with a string inserted at an index.
 */
public class InsertFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_index, string)]' desc='Returns the attribute value with the string inserted at the specified index.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='index' desc='The index (from 0) at which to insert the string.' required='true' />" +
                "<input name='string' desc='The string to insert.' required='true' />" +
                "<output desc='The resulting string.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        int index = Math.max(0, Math.min(StringUtils.parseInt(params[0], 0), value.length()));
        return value.substring(0, index) + params[1] + value.substring(index);
    }
}
