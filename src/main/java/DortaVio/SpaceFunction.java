/*
 * SQL function SPACE that returns a string of count spaces. Null input gives null, and counts of
 * zero or below give an empty string.
 */
package DortaVio;

import java.sql.Types;

public class SpaceFunction extends AbstractFunction {
    public SpaceFunction() {
        super("SPACE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        this.checkArguments(args);
        if (isNull(args[0])) return null;
        int count = Converter.toInt(args[0], 0);
        String ret = "";
        while (count > 0) { ret += ' '; count--; }
        return ret;
    }
}
