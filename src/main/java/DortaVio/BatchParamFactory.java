package DortaVio;

/**
 * Works out the options of a connection's statement batches from its value modes (NullValueMode,
 * EmptyValueMode): option 1 is the handling of the values of inserts, option 2 that of updates, both as
 * flags (1: null as empty text, 2: empty text as null).
 */
public final class BatchParamFactory {

	private BatchParamFactory() {
	}

	/** The value of a batch option for a connection. */
	public static int create(Connection2 connection, int option) {
		int flags = 0;
		if (connection.nullValueMode == ValueMode.AS_EMPTY) {
			flags |= 1;
		}
		if (connection.emptyValueMode == ValueMode.AS_NULL) {
			flags |= 2;
		}
		return (option == 1 || option == 2) ? flags : 0;
	}
}
