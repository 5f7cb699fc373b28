package DortaVio;

/**
 * The parsed content of an HTTP test file: its lines and the directives that tell which
 * lines hold the expected request headers and body and the response headers and body
 * (1-based, inclusive ranges), how to compare them, and the response status.
 */
class TestLines {

    String[] lines = new String[0];

    int requestHeadersStart = 0;
    int requestHeadersEnd = 0;
    int requestLinesStart = 0;
    int requestLinesEnd = 0;
    int responseHeadersStart = 0;
    int responseHeadersEnd = 0;
    int responseLinesStart = 0;
    int responseLinesEnd = 0;

    /** How the request body is compared: text, url, xml, json or ndjson. */
    String validateType = "text";
    boolean caseSensitive = true;
    boolean ignoreOrder = false;
    boolean encodeRequest = false;
    boolean encodeResponse = false;
    boolean fireDisconnect = false;
    String statusCode = "";
    String expectedUrl = "";
    /** Lower-case names of the request headers not compared. */
    String[] skipHeaders = new String[0];

    private String httpMethod = "";

    String getHttpMethod() {
        return httpMethod;
    }

    void setHttpMethod(String method) {
        httpMethod = method == null ? "" : method.trim();
    }

    private boolean hasRange(int start, int end) {
        return start > 0 && end >= start && end <= lines.length;
    }

    boolean hasRequestHeaders() {
        return hasRange(requestHeadersStart, requestHeadersEnd);
    }

    boolean hasRequestLines() {
        return hasRange(requestLinesStart, requestLinesEnd);
    }

    boolean hasResponseHeaders() {
        return hasRange(responseHeadersStart, responseHeadersEnd);
    }

    boolean hasResponseLines() {
        return hasRange(responseLinesStart, responseLinesEnd);
    }
}
