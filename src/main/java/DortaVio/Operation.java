package DortaVio;

/**
 * Receives the items an operation pushes when it is run by another operation
 * (see {@link QueryContext2#execute(Command, PropertyBag, Operation)}).
 */
public interface Operation
{
	/** Handles one output item. */
	void handleRow(PropertyBag row) throws SqlException;
}
