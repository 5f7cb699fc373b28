package DortaVio;

/**
 * The operations a script engine knows, by the names scripts use in <code>op="..."</code>.
 */
public interface OperationSet
{
	/**
	 * Creates the operation of a name.
	 *
	 * @return the operation, or null when the name is unknown.
	 */
	Command create(String opName) throws SqlException;
}
