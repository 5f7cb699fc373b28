package DortaVio;

/**
 * Listens to the run of a request of a session ({@link RsbSession#execute}): it receives each
 * item the run pushes.
 */
public interface ExecutionListener extends OperationHandler
{
}
