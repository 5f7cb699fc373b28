package DortaVio;

/**
 * The toradix formatter: the integer attribute value written in another base.
 */
public class ToRadixFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(integer_radix[, integer_fromradix])]' desc='Converts the integer attribute value to the specified base.'>" +
                "<ns prefix=Math             name=http://www.vendor.example/formatters/math />" +
                "<input name='radix' desc='The base of the result, from 2 to 36.' required='true' />" +
                "<input name='fromradix' desc='The optional base of the attribute value.' default='10' />" +
                "<output desc='The number in the new base.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 1) {
            throw new SqlException(StringUtils.nameOf(this), "You must set one parameter.");
        }
        int radix = StringUtils.parseInt(params[0], 10);
        int fromRadix = params.length > 1 ? StringUtils.parseInt(params[1], 10) : 10;
        try {
            return Long.toString(Long.parseLong(value.trim(), fromRadix), radix);
        } catch (NumberFormatException ex) {
            throw new SqlException(StringUtils.nameOf(this), "The value '" + value + "' is not a valid integer.");
        }
    }
}
