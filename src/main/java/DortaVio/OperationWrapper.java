package DortaVio;

/**
 * Hands the items of an operation run for a request to an {@link Operation}.
 */
public class OperationWrapper implements OperationHandler
{
	private final Operation action;

	public OperationWrapper(Operation action)
	{
		this.action = action;
	}

	@Override
	public void onItem(PropertyBag item) throws SqlException
	{
		action.handleRow(item);
	}
}
