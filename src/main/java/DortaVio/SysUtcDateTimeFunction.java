package DortaVio;

import java.sql.Types;

/**
 * SYSUTCDATETIME ()
 * Returns the current date and time in UTC.
 *
 */
public class SysUtcDateTimeFunction extends AbstractFunction{

	public SysUtcDateTimeFunction()
	{
		super("SYSUTCDATETIME", Types.TIMESTAMP, 0, 0);
	}
	
	@Override
	public Object evaluate(FunctionContext context, Object[] args) throws Exception {
		 // Arguments are checked before the clock is read, and every call reads the clock anew.
		 checkArgs(args);
		
		 ClockProvider provider = ClockProvider.now();
		 
		 return provider.toUtcValue();
	}
}
