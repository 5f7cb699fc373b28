package DortaVio;

/**
 * Base of the SQL functions that run as script formatters: the function takes its arguments
 * as strings and returns a string. A function overrides one of the names of its description
 * ({@link #getInfo()}, {@link #getDescriptorXml()}, {@link #getDescription()},
 * {@link #describe()}, {@link #getInfoXml()}) and one of the names of its evaluation
 * ({@link #format(String[])}, {@link #evaluate(String[])}, {@link #compute(String[])}); the others
 * lead to the one it overrides.
 */
public abstract class DateFunctionBase implements Formatter {

    @Override
    public String getInfo() {
        return getDescriptorXml();
    }

    public String getDescriptorXml() {
        return getDescription();
    }

    public String getDescription() {
        return describe();
    }

    public String describe() {
        return getInfoXml();
    }

    public String getInfoXml() {
        return getInfo();
    }

    /**
     * Evaluates the function with the given arguments.
     */
    public String format(String[] args) throws SqlException {
        return evaluate(args);
    }

    public String evaluate(String[] args) throws SqlException {
        return compute(args);
    }

    public String compute(String[] args) throws SqlException {
        return format(args);
    }

    /**
     * Evaluates the function as a formatter: the attribute values come first among the
     * arguments, then the parameters.
     */
    @Override
    public String format(String[] values, String[] params) throws SqlException {
        int valueCount = values == null ? 0 : values.length;
        int paramCount = params == null ? 0 : params.length;
        String[] args = new String[valueCount + paramCount];
        if (valueCount > 0) {
            System.arraycopy(values, 0, args, 0, valueCount);
        }
        if (paramCount > 0) {
            System.arraycopy(params, 0, args, valueCount, paramCount);
        }
        return format(args);
    }
}
