package DortaVio;

/**
 * Interface for callback to obtain values for the request and handle response completion.
 */
public interface ActionCallback {

    void handleRequest(RequestContext req, StreamWritable writer) throws SqlException;

    void handleResponse(RequestContext req, StreamWritable reader) throws SqlException;

    void handleError(RequestContext req, StreamWritable reader, SqlException ex) throws SqlException;

}
