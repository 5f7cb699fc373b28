/*
 * SQL function DAYOFYEAR on one argument. It returns null for a null input; otherwise it converts
 * the argument to a date-time and returns its day of year as an integer.
 */
package DortaVio;

import java.sql.Types;

public class DayOfYearFunction extends AbstractFunction
{
    public DayOfYearFunction()
    {
        super("DAYOFYEAR", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(FunctionContext ctxt, Object[] args) throws Exception
    {
        checkArgs(args);
        
        if (isNull(args[0]))
            return null;
        
        return converter.toDateTime(args[0], new ClockProvider()).getDayOfYear();
    }
}
