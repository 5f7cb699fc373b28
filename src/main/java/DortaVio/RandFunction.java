/*
 * Defines RAND, a non-deterministic SQL function that returns a double in [0,1); with no argument
 * it uses a fresh generator, while a given argument becomes a long seed, so the same seed always
 * gives the same value.
 */
package DortaVio;

import java.sql.Types;
import java.util.Random;

public class RandFunction extends AbstractFunction
{
	public RandFunction()
	{
		super("RAND", Types.DOUBLE, 0, 1);
	}

	@Override
	public Object evaluate(FunctionContext context, Object [] parameters) throws Exception
	{
		validateArgs(parameters);
		if (parameters.length == 0)
			return currentRandom();
		else
			return seededRandom(Converter.convert(parameters[0], 0));
	}

	@Override
	public boolean isDeterministic()
	{
		return false;
	}

	private double currentRandom()
	{
		return new Random().nextDouble();
	}

	private double seededRandom(long seed)
	{
		return new Random(seed).nextDouble();
	}

}
