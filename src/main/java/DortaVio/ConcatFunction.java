package DortaVio;

public class ConcatFunction extends DateFunctionBase implements Formatter {
    /**
     * Constructs the descriptor element for the function.
     *
     * @return The descriptor element for the function.
     */
    @Override
    public String getDescriptorXml() {
        // The descriptor marks two inputs as required and accepts any number of extra inputs
        // through the '*' entry.
        return "<rsb:info title='CONCAT(string_value1, string_value2 [, string_valueN])' "
            + "desc='Returns the string that is the concatenation of two or more string values.'><ns prefix=SqlString "
            + "        name=http://www.vendor.example/formatters/string />"
                + "<input name='string_value1' desc='The first string to be concatenated.' req=true/>"
                + "<input name='string_value2' desc='The second string to be concatenated.' req=true/>"
                + "<input name='*' desc='The optional additional strings to be concatenated.' />"
            + "<output desc='The concatenated string.' /></rsb:info>";
    }

    /**
     * Concatenates two or more strings.
     *
     * @param parms The array of parms for the function.
     * @return The string that is the concatenation of two or more string values.
     * @throws SqlException Thrown if any errors occurred.
     */
    @Override
    public String evaluate(String[] parms) throws SqlException {
        // Joins with no separator in argument order, so ("ab", "c", "d") gives "abcd".
        return StringUtils.join("", parms);
    }

}
