package DortaVio;

/**
 * Base of the components processing data for an owner: keeps the owner and
 * receives errors.
 */
abstract class DataProcessor {

	protected Object owner;

	protected DataProcessor(Object owner) {
		this.owner = owner;
	}

	/** An error of the processing. */
	public abstract void onError(int status, String message);
}
