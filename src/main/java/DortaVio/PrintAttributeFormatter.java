/*
 * Formatter that joins an attribute's values into one string, using an optional delimiter argument
 * that defaults to a comma.
 */
package DortaVio;

public class PrintAttributeFormatter implements Formatter {
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | print([delim])]' desc='Returns a string with all the values of the attribute concatenated using the specified delimiter.'><ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='delim' desc='The optional delimiter to separate values with. Default is a comma.' default=','/><output desc='The concatenated values.'/></rsb:info>";
    }

    @Override
    public String format(String[] strings, String[] args) throws SqlException {
        // A null or empty value array is rejected instead of producing an empty string.
        if (strings == null || strings.length < 1) {
            throw new SqlException(StringUtils.getClassName(this), "Attribute value is required.");
        }
        String delim = ",";
        // Only the first argument is read; any further arguments are ignored.
        if (args != null && args.length > 0) {
            delim = args[0];
        }
        String str = "";
        for (int i = 0; i < strings.length; i++) {
            // The delimiter follows every value except the last, so a, b, c with delimiter ; gives
            // a;b;c. A null element is appended as the text null.
            str = (str + strings[i]) + (i == strings.length - 1 ? "" : delim);
        }
        return str;
    }
}
