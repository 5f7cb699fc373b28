package DortaVio;

/**
 * The context of the statements a connection runs for another component (the remoting server): the
 * component sets it on the connection, and the system tables it queries receive it.
 */
public class ExecutionContext {

	public ExecutionContext() {
	}
}
