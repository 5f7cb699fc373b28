/*
 * Implements STR, which turns a number into text sized by a length (default 10) with an optional
 * count of decimals capped at 16. The integer part is taken from the floor of the absolute value;
 * if it does not fit, the result is a run of asterisks, and decimals are added only when room
 * remains. Shorter results are not padded.
 */
package DortaVio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * STR scalar function descriptor implementation.
 */
public class StrFunction extends AbstractFunction {

    /**
     * Initializes a new instance.
     */
    public StrFunction() {
        // Accepts one to three arguments: the number, the length and the decimals.
        super("STR", Types.VARCHAR, 1, 3);
    }

    /**
     * Evaluates the function, returning the result.
     *
     * @param ctx Optional context in which to execute the function.
     * @param args Optional arguments to the function.
     * @throws Exception if the arguments are invalid
     */
    @Override
    public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
        double decimal = 0;

        checkArguments(args);

        try {
            decimal = Converter.toDouble(args[0], 0.0d);
        } catch (Exception ex) {
            throw ErrorFactory.create("Function", ErrorFactory.message("You must provide a number to convert."), new Object[0]);
        }
        
        int length = 10;
        if (args.length > 1) {
            int min = -1;
            length = Converter.toInt(args[1], 0);
            if (length < 0) {
                throw ErrorFactory.create("Function", ErrorFactory.message("You must specify a positive number for the length."), new Object[0]);
            }
        }
        // A length of 0 returns null.
        if (length == 0) {
            return null;
        }
        
        int decimals = -1;
        if (args.length > 2) {
            int min = 0;
            decimals = Converter.toInt(args[2], min);
            if (decimals < 0) {
                throw ErrorFactory.create("Function", ErrorFactory.message("You must provide a positive number for the decimal parameter."), new Object[0]);
            }
            if (decimals > 16) {
                decimals = 16;
            }
        }
        
        String result = "";
        String sign = "";
        
        // A minus sign uses one position of the length.
        if (decimal < 0) {
            sign = "-";
            decimal = Math.abs(decimal);
            length--;
        }
        
        long value = toLong(Math.floor(decimal));
        // If the integer digits exceed the length, the result is that many asterisks: STR(12345,
        // 3) gives "***", and STR(-123, 3) gives "**" because the sign took one position.
        if (toDecimalString(value).length() > length) {
            while ((length--) > 0) {
                result += "*";
            }
            return result;
        }
        
        String whole = toDecimalString(value);
        int adjust = length - whole.length();
        // Without decimals, or with fewer than two spare positions for the point and a digit, only
        // the integer part is returned; otherwise one spare position is reserved for the point.
        if (decimals <= 0) {
            return sign + whole;
        } else if (adjust <= 1) {
            return sign + whole;
        } else {
            adjust--;
        }
        whole += '.';
        // The value is rounded half-up to the smaller of the spare positions and the requested
        // decimals: STR(3.14159, 6, 2) leaves 4 spare positions, rounds to 2 places and gives
        // "3.14".
        BigDecimal fractional = BigDecimal.valueOf(decimal).setScale(Math.min(adjust, decimals), RoundingMode.HALF_UP);
        // Rounding may carry into the integer part: STR(9.96, 4, 1) rounds to 10.0, so the integer
        // part becomes "10" and the result is "10.0".
        if (fractional.compareTo(new BigDecimal(value + 1)) >= 0) {
            whole = toDecimalString(value + 1) + '.';
        }
        String digits = fractional.toPlainString();
        return sign + whole + digits.substring(digits.indexOf('.') + 1);
    }
    
    private static long toLong(double num) {
        // Truncates toward zero; the input here is already floored and non-negative.
        return new Double(num).longValue();
    }
    
    private static String toDecimalString(long num) {
        return "" + num;
    }
    
    private static double roundTo(int places, double num) {
        // convert to decimal and round
        BigDecimal result = new BigDecimal(num);
        result = result.setScale(places, RoundingMode.HALF_UP);

        return result.doubleValue();
    }

}
