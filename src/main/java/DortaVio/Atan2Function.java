/*
 * Implements the two-argument ATN2 function with a DOUBLE result. It returns Math.atan2 of the
 * first argument over the second, or null when either argument is null.
 */
package DortaVio;

import java.sql.Types;

public class Atan2Function extends AbstractFunction {
    public Atan2Function() {
        super("ATN2", Types.DOUBLE, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext functionContext, Object[] args) throws Exception {
        checkArguments(args);
        if (!isNull(args[0]) && !isNull(args[1])) {
            return toResult(Math.atan2(Converter.toDouble(args[0], 0.0d), Converter.toDouble(args[1], 0.0d)));
        }
        return null;
    }
}
