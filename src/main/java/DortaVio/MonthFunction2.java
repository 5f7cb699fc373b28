/*
 * Implements the MONTH script function. It requires exactly one parameter, the date string, and
 * passes it to a shared MonthFormatter with no extra arguments, returning the formatted text.
 */
package DortaVio;

public class MonthFunction2 extends DateFunctionBase implements Formatter {
    private static final MonthFormatter formatter = new MonthFormatter();

    @Override
    public String getDescription() {
        // Describes the function as markup, with one required date input and an int output.
        return "<rsb:info title='MONTH(date)' desc='Returns the integer that represents the month of the specified date.'>" +
                "<ns prefix=String         name=http://www.vendor.example/formatters/string />" +
                "<input name='date' desc='The datetime string.' req=true/><output desc='The integer that represents the month of the specified date.' xs:type='int'/></rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws SqlException {
        if (params.length != 1) {
            throw FunctionException.create("MONTH", "You must set one parameter.", new Object[0]);
        }

        return formatter.format(params[0], new String[0]);
    }

}
