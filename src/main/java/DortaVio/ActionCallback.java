package DortaVio;

/**
 * Interface for callback to obtain values for the request and handle response completion.
 */
public interface ActionCallback {

    /**
     * Called to write the request values through the given writer before the request is sent.
     */
    void handleRequest(ServiceContext req, StreamWritable writer) throws SqlException;

    /**
     * Called with the response reader once the response arrives.
     */
    void handleResponse(ServiceContext req, StreamWritable reader) throws SqlException;

    void handleError(ServiceContext req, StreamWritable reader, SqlException ex) throws SqlException;

}
