package DortaVio;

/**
 * Parses the numeric arguments of the SQL functions that run as formatters.
 */
public class NumberParser {

    /**
     * Parses a number.
     *
     * @param text the text to parse.
     * @param result receives the number in its first element.
     * @return whether the text is a number.
     */
    public static boolean tryParse(String text, double[] result) {
        if (text == null) {
            return false;
        }
        String value = text.trim();
        if (value.length() == 0) {
            return false;
        }
        try {
            result[0] = Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean tryParseDouble(String text, double[] result) {
        return tryParse(text, result);
    }

    /**
     * Throws the error for an argument of a function that is not a number.
     *
     * @param function the name of the function.
     * @param value the argument.
     */
    public static void throwInvalidValue(String function, String value) throws SqlException {
        throw new SqlException(function, "The value '" + value + "' is not a valid number.");
    }

    public static void invalidNumber(String function, String value) throws SqlException {
        throwInvalidValue(function, value);
    }
}
