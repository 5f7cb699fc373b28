package DortaVio;

/**
 * An item returned to a script: an id and the row of data it carries. Scopes (such as
 * the cookie store) are items too.
 */
public class HttpResponseInfo {

    private String id = "";
    private RowData data = null;

    public HttpResponseInfo() {
    }

    public HttpResponseInfo(String id, RowData data) {
        this.id = id == null ? "" : id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public RowData getData() {
        return data;
    }
}
