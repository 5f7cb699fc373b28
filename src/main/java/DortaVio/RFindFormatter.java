package DortaVio;

/**
 * The rfind formatter: the index of the last occurrence of a string in the attribute value.
 */
public class RFindFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(string[, startindex])]' desc='Returns the index of the last occurrence of the parameter in the attribute value, searching backward from the start index, or -1 if it is not found.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='string' desc='The string to find.' required='true' />" +
                "<input name='startindex' desc='The optional index to search backward from.' default='' />" +
                "<output desc='The index of the last occurrence of the string, or -1.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int start = params.length > 1 ? StringUtils.parseInt(params[1], value.length()) : value.length();
        return String.valueOf(value.lastIndexOf(params[0], start));
    }
}
