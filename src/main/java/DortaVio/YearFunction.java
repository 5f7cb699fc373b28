/*
 * YEAR function with an INTEGER result: a null first argument yields null, otherwise the argument
 * is converted to ClockProvider and its year returned.
 */
package DortaVio;

import java.sql.Types;

public class YearFunction extends AbstractFunction
{
	public YearFunction()
	{
		super( "YEAR", Types.INTEGER, 1, 1 );
	}

	@Override
	public Object evaluate( FunctionContext context, Object[] args ) throws Exception
	{
		checkArgs( args );
		if( isNullArg( args[ 0 ] ) ) return null;
		ClockProvider timestamp = Converter.convert( args[ 0 ], new ClockProvider() );
		return timestamp.getYear();
	}
}
