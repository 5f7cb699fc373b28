/*
 * POSITION SQL function: returns the 1-based index of the first argument within the second, or
 * null if either is null.
 */
package DortaVio;

import java.sql.Types;

public class PositionFunction extends AbstractFunction {

    public PositionFunction() {
        super("POSITION", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(FunctionContext queryCtx, Object[] params) throws Exception {
        checkArgumentCount(params);
        if (isNull(params[0]) || isNull(params[1])) {
            return null;
        }
        // Because indexOf returns -1 when the text is absent, no match yields 0; POSITION('b',
        // 'abc') gives 1 + 1 = 2.
        return Converter.asString(params[1], (String) null).indexOf(Converter.asString(params[0], (String) null), 0) + 1;
    }
}
