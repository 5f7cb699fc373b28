package DortaVio;

/**
 * The count formatter: the number of occurrences of a string in the attribute value.
 */
public class CountSubstringFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(substring)]' desc='Returns the number of non-overlapping occurrences of the parameter in the attribute value.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='substring' desc='The string to count.' required='true' />" +
                "<output desc='The number of occurrences.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1 || StringUtils.isNullOrEmpty(params[0])) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int count = 0;
        int i = value.indexOf(params[0]);
        while (i >= 0) {
            count++;
            i = value.indexOf(params[0], i + params[0].length());
        }
        return String.valueOf(count);
    }
}
