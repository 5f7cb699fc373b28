package DortaVio;

/**
 * The manager of the nodes of a clustered source, made for a connection (its constructor takes the
 * connection) from the ClusterManager setting; a connection has none unless its provider sets one.
 */
public interface ClusterManager {
}
