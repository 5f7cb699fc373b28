package DortaVio;

import java.sql.Types;

/**
 * The DAY function: the day of the month of a date.
 */
public class DayOfMonthEvaluator extends AbstractFunction {

    public DayOfMonthEvaluator() {
        super("DAY", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (isNull(args[0])) {
            return null;
        }
        return Converter.toDateTime(args[0], new ClockProvider()).getDayOfMonth();
    }
}
