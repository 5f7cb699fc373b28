/*
 * Registers DAYOFMONTH with the base class using Types.INTEGER and two counts of 1, and passes
 * each evaluate call to a single DayOfMonthEvaluator held by this object.
 */
package DortaVio;

import java.sql.Types;

/**
 * DAYOFMONTH function.
 */
public class DayOfMonthFunction extends AbstractFunction
{
    private DayOfMonthEvaluator delegate = new DayOfMonthEvaluator();

    public DayOfMonthFunction()
    {
        super("DAYOFMONTH", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext context, Object[]parameters) throws Exception
    {
        return delegate.evaluate(context, parameters);

    }
}
