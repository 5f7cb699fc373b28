/*
 * Implements SQL SIN returning DOUBLE: a null argument yields null, otherwise the argument is
 * converted to double, with 0.0 passed as the default, and its sine in radians is returned.
 */
package DortaVio;

import java.sql.Types;

public class SinFunction2
    extends AbstractFunction
{
    public SinFunction2()
    {
        super("SIN", Types.DOUBLE, 1, 1);
    }
    
    @Override
    public Object evaluate(FunctionContext context, Object[] args) throws Exception
    {
    	checkArguments(args);

    	if (isNull(args[0]))
    	{
    		return null;
    	}
    	
    	return Math.sin(Converter.toDouble(args[0], 0.0));
    }
}
