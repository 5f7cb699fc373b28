package DortaVio;

/**
 * Receives the items of an operation that a service runs for a request.
 */
public interface OperationHandler
{
	void onItem(PropertyBag item) throws SqlException;
}
