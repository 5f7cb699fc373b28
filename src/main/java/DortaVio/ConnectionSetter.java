package DortaVio;

/**
 * An extension of a connection (a provider's options handler, function resolver...) that is given the
 * connection it serves.
 */
public interface ConnectionSetter {

	void setConnection(Connection2 connection);
}
