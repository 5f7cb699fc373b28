package DortaVio;

/**
 * Returns the modulus of two numbers.
 */
public class ModFunction extends AbstractFunction {

    public static final String NAME = "MOD";

    /**
     * Creates a new function that calculates the modulus of two numeric values.
     */
    public ModFunction() {
        // Takes exactly two arguments, the minimum and the maximum.
        super(NAME, -99, 2, 2);
    }

    /**
     * Returns the modulus of the arguments.
     * 
     * @param ctx - the current function context
     * @param args - [0] the number to perform modulus on, [1] the divisor to calculate remainder with
     * @return result the modulus as double, float or int, or null if either argument is null
     */
    @Override
    public Object evaluate(FunctionContext ctx, Object[] args)
        throws Exception {
        validateArguments(args);

        // A null in either argument gives null, and nothing is converted.
        if (isNullArg(args[0]) || isNullArg(args[1])) return null;

        // Double wins over Float, and Float wins over int. With int operands a zero divisor throws
        // ArithmeticException, while double and float give NaN. Java's % keeps the sign of the
        // dividend: -7 % 3 is -1.
        if (args[0] instanceof Double || args[1] instanceof Double)
            return Converter.toDouble(args[0], 0.0) % Converter.toDouble(args[1], 0.0);
        else if (args[0] instanceof Float || args[1] instanceof Float)
            return Converter.toFloat(args[0], 0.0F) % Converter.toFloat(args[1], 0.0F);
        else
            return Converter.toInt(args[0], 0) % Converter.toInt(args[1], 0);
    }
}
