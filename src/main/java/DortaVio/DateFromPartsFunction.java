/*
 * Implements DATEFROMPARTS with exactly three arguments. It returns null if any argument is null;
 * otherwise it converts year, month and day to int, defaulting to 0, and builds a date from them.
 */
package DortaVio;

import java.sql.Types;

public class DateFromPartsFunction extends AbstractFunction
{

	public DateFromPartsFunction()
	{
		super("DATEFROMPARTS", Types.DATE, 3, 3);
	}


	@Override
	public Object evaluate(FunctionContext ctx, Object[] args)
			throws Exception
	{
		checkArgs(args);

		if(isNull(args[0]) || isNull(args[1]) || isNull(args[2]))
			return null;

		int y = converter.toInt(args[0], 0);
		int m = converter.toInt(args[1], 0);
		int d = converter.toInt(args[2], 0);

		return new ClockProvider(y, m, d);
	}
}
