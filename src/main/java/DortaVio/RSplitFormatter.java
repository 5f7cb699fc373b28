package DortaVio;

/**
 * The rsplit formatter: a token of the attribute value, counted from the right.
 */
public class RSplitFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(delimiter, integer_index)]' desc='Splits the attribute value into tokens delimited by the first parameter and returns the token at the index specified by the second parameter; counts from the right.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />" +
                "<input name='index' desc='The index of the token requested where the last token is at index 1.' required='true' />" +
                "<output desc='The requested token.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must set two parameters.");
        }
        int pos = StringUtils.parseInt(params[1], 1);
        if (pos <= 0 || StringUtils.isEmpty(value)) {
            return "";
        }
        String[] tokens = StringUtils.splitTokens(value, false, StringUtils.isEmpty(params[0]) ? " " : params[0]);
        return pos <= tokens.length ? tokens[tokens.length - pos] : "";
    }
}
