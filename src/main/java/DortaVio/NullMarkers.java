package DortaVio;

/**
 * Base of the driver's information class: it keeps the connection string, credentials and
 * options the driver was created with, and holds the sentinel values the engine uses for nulls.
 * The sentinels are distinct string instances, recognized by identity (==), never by content.
 */
public class NullMarkers {
	/** A column value that is null (as opposed to the text "NULL"). */
	public static final String NULL_VALUE = new String("NULL");

	/** A parameter value that the user set to null explicitly. */
	public static final String EXPLICIT_NULL = new String("EXPLICIT_NULL");

	/** The connection string, or null. */
	protected final String connectionString;

	/** The user credentials, or null. */
	protected final String userCredentials;

	/** The connection options, or null. */
	protected final ConnectionOptions connectionOptions;

	/** The flags passed by the driver (0 when none). */
	protected final int flags;

	public NullMarkers() {
		this(null, null, null, 0);
	}

	public NullMarkers(String connectionString, String userCredentials) {
		this(connectionString, userCredentials, null, 0);
	}

	public NullMarkers(String connectionString, String userCredentials, ConnectionOptions connectionOptions) {
		this(connectionString, userCredentials, connectionOptions, 0);
	}

	public NullMarkers(String connectionString, String userCredentials, ConnectionOptions connectionOptions, int flags) {
		this.connectionString = connectionString;
		this.userCredentials = userCredentials;
		this.connectionOptions = connectionOptions;
		this.flags = flags;
	}
}
