package DortaVio;

/**
 * Sends a prepared {@link HttpRequest} and returns the response body as text: POST when
 * the request carries a body, else the method of its message.
 */
class RestClient extends ChannelSink {

    /**
     * Sends the request and returns the response body.
     */
    public String execute(HttpRequest request) throws SqlException {
        return send(request, null);
    }
}
