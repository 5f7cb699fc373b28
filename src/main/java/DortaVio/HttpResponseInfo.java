package DortaVio;

/**
 * An item returned to a script: an id and the row of data it carries (its columns are the
 * item's attributes). Scopes (such as the cookie store) are items too.
 */
public class HttpResponseInfo extends ParameterSet {

    private String id = "";
    private RowData data = null;

    public HttpResponseInfo() {
    }

    public HttpResponseInfo(String id, RowData data) {
        super(id, data);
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
