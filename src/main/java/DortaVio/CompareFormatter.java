package DortaVio;

/**
 * The compare formatter: compares the attribute value with the parameter as strings.
 */
public class CompareFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ignorecase])]' desc='Returns -1, 0 or 1 as the attribute value sorts before, equal to or after the parameter.'>" +
                "<ns prefix=String           name=http://www.vendor.example/formatters/string />" +
                "<input name='value' desc='The string to compare with the attribute value.' required='true' />" +
                "<input name='ignorecase' desc='The optional boolean that makes the comparison ignore case.' default='false' />" +
                "<output desc='The result of the comparison: -1, 0 or 1.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        boolean ignoreCase = params.length > 1 && StringUtils.toBoolean(params[1], false);
        int c = ignoreCase ? value.compareToIgnoreCase(params[0]) : value.compareTo(params[0]);
        return String.valueOf(Integer.signum(c));
    }
}
