package DortaVio;

/**
 * The arrayfind formatter: the position of a value in an array attribute.
 */
public class ArrayFindFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(value[, ignorecase])]' desc='Returns the position (from 1) of the first value of the attribute equal to the parameter, or -1 if there is none.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='value' desc='The value to find.' required='true' />" +
                "<input name='ignorecase' desc='The optional boolean that makes the search ignore case.' default='false' />" +
                "<output desc='The position of the value, or -1.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] values, String[] params) throws SqlException {
        if (params == null || params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        boolean ignoreCase = params.length > 1 && StringUtils.toBoolean(params[1], false);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (StringUtils.areEqual(values[i], params[0], ignoreCase)) {
                    return String.valueOf(i + 1);
                }
            }
        }
        return "-1";
    }
}
