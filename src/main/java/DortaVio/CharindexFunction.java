package DortaVio;

import java.sql.Types;

/**
 * Implements the SQL CHARINDEX function to locate a substring within a string.
 *
 * <p>Optionally accepts a starting position as a third argument.
 * Returns null if either of the first two arguments is null.</p>
 */
public class CharindexFunction extends AbstractFunction
{
    private static final LFindFormatter helper = new LFindFormatter();

    /**
     * Creates a CHARINDEX function accepting 2 or 3 arguments.
     */
    public CharindexFunction() {
        super("CHARINDEX", Types.INTEGER, 2, 3);
    }

    /**
     * The first argument is the text to look for and the second the text searched, so find
     * receives them in reverse order. A null in either gives SQL null.
     */
    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        // Starts at -1 and is passed to asInt together with the helper's result.
        int result = -1;

        validateArgs(args);
        if (isNull(args[0]))
        {
            return null;
        }
        if (isNull(args[1]))
        {
            return null;
        }
        String target = Converter.asString(args[1], (String)null);
        String search = Converter.asString(args[0], (String)null);
        String temp = null;
        if (args.length == 2)
        {
            temp = helper.find(target, new String[] { search });
        }
        else
        {
            // The optional start position is handed to find as text, not as a number.
            String startPos = Converter.asString(args[2], (String)null);
            temp = helper.find(target, new String[] { search, startPos });
        }
        result = Converter.asInt(temp, result);
        return result;
    }
}
