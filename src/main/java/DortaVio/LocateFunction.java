/*
 * SQL LOCATE returning an INTEGER from two or three arguments. It searches for the first argument
 * inside the second through LFindFormatter, optionally from a start position, and turns the
 * formatter's zero-based answer into a one-based one.
 */
package DortaVio;

import java.sql.Types;

public class LocateFunction extends AbstractFunction {

    private static final LFindFormatter formatter = new LFindFormatter();

    public LocateFunction() {
        super("LOCATE", Types.INTEGER, 2, 3);
    }

    @Override
    public Object evaluate(FunctionContext context, Object args[])
        throws Exception {
        checkArguments(args);
        // A null search string or text gives SQL NULL.
        if (isNull(args[0]) || isNull(args[1])) {
            return null;
        }
        String search = Converter.asString(args[0], (String) null);
        String text = Converter.asString(args[1], (String) null);
        String result;
        if (args.length == 2) {
            result = formatter.format(text, new String[] {search});
        } else {
            // the start position is one-based, the formatter expects zero-based
            int start = Converter.asInt(args[2], 0) - 1;
            // For example, a one-based start of 1 becomes 0 and is passed as a string.
            result = formatter.format(text, new String[] {search, start + ""});
        }
        // A non-numeric result becomes -1 and then 0; index 3 becomes 4.
        return Converter.asInt(result, -1) + 1;
    }
}
