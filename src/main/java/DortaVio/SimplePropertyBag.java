package DortaVio;

/**
 * A property bag holding one row of values the server makes itself (a variable, a function value).
 */
final class SimplePropertyBag extends PropertyBag
{
	public SimplePropertyBag()
	{
		super();
	}
}
