package DortaVio;

import java.text.MessageFormat;

/**
 * Base of the engine's scalar SQL functions: a name, the SQL type of the result and the
 * minimum and maximum number of arguments, with the argument checks the functions share.
 */
public abstract class AbstractFunction extends FunctionDescriptor {

    /** Converts the arguments of the functions. */
    protected static final Converter converter = new Converter();

    private final int type;
    private final int minArgs;
    private final int maxArgs;

    /**
     * @param name the function name.
     * @param type the SQL type of the result (java.sql.Types), -99 when it depends on the arguments.
     * @param minArgs the minimum number of arguments.
     * @param maxArgs the maximum number of arguments.
     */
    public AbstractFunction(String name, int type, int minArgs, int maxArgs) {
        super(name, type, minArgs, maxArgs);
        this.type = type;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    /**
     * Gets the SQL type of the result.
     */
    public int getType() {
        return this.type;
    }

    /**
     * Whether the function returns null as soon as an argument is null.
     */
    public boolean isNullPropagating() {
        return false;
    }

    @Override
    public boolean supportsNulls() {
        return !isNullPropagating();
    }

    /**
     * Resolves the type of the result from the types of the arguments.
     */
    public CryptoParams resolveType(CryptoParams[] args) throws Exception {
        return super.aggregate(args);
    }

    @Override
    public CryptoParams aggregate(CryptoParams[] args) throws Exception {
        return resolveType(args);
    }

    /**
     * Checks that the number of arguments lies between the minimum and the maximum.
     */
    protected void checkArguments(Object[] args) throws SqlException {
        int count = args == null ? 0 : args.length;
        if (count < this.minArgs || (this.maxArgs >= 0 && count > this.maxArgs)) {
            throw new SqlException("Function", MessageFormat.format(
                "Wrong number of parameters in the function {0}: {1} given, {2} to {3} expected.",
                new Object[]{getName(), String.valueOf(count), String.valueOf(this.minArgs), String.valueOf(this.maxArgs)}));
        }
    }

    protected void checkArgs(Object[] args) throws SqlException {
        checkArguments(args);
    }

    protected void validateArgs(Object[] args) throws SqlException {
        checkArguments(args);
    }

    protected void validateArguments(Object[] args) throws SqlException {
        checkArguments(args);
    }

    protected void validateParameters(Object[] args) throws SqlException {
        checkArguments(args);
    }

    protected void checkParameters(Object[] args) throws SqlException {
        checkArguments(args);
    }

    protected void checkArgumentCount(Object[] args) throws SqlException {
        checkArguments(args);
    }

    /**
     * Whether an argument is SQL NULL.
     */
    protected boolean isNull(Object arg) {
        return arg == null;
    }

    protected boolean isNullArg(Object arg) {
        return isNull(arg);
    }

    /**
     * Returns a computed double as the result: null when it is not a number or infinite.
     */
    protected Object toResult(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return null;
        }
        return Double.valueOf(value);
    }
}
