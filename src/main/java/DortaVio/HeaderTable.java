package DortaVio;

import java.util.LinkedList;

/**
 * HPACK header table (RFC 7541): the static table and a dynamic table of recently sent
 * (or received) header fields, evicted oldest first beyond the maximum size.
 */
class HeaderTable {

    private static final String[][] STATIC = {
        { ":authority", "" }, { ":method", "GET" }, { ":method", "POST" }, { ":path", "/" },
        { ":path", "/index.html" }, { ":scheme", "http" }, { ":scheme", "https" }, { ":status", "200" },
        { ":status", "204" }, { ":status", "206" }, { ":status", "304" }, { ":status", "400" },
        { ":status", "404" }, { ":status", "500" }, { "accept-charset", "" }, { "accept-encoding", "gzip, deflate" },
        { "accept-language", "" }, { "accept-ranges", "" }, { "accept", "" }, { "access-control-allow-origin", "" },
        { "age", "" }, { "allow", "" }, { "authorization", "" }, { "cache-control", "" },
        { "content-disposition", "" }, { "content-encoding", "" }, { "content-language", "" }, { "content-length", "" },
        { "content-location", "" }, { "content-range", "" }, { "content-type", "" }, { "cookie", "" },
        { "date", "" }, { "etag", "" }, { "expect", "" }, { "expires", "" },
        { "from", "" }, { "host", "" }, { "if-match", "" }, { "if-modified-since", "" },
        { "if-none-match", "" }, { "if-range", "" }, { "if-unmodified-since", "" }, { "last-modified", "" },
        { "link", "" }, { "location", "" }, { "max-forwards", "" }, { "proxy-authenticate", "" },
        { "proxy-authorization", "" }, { "range", "" }, { "referer", "" }, { "refresh", "" },
        { "retry-after", "" }, { "server", "" }, { "set-cookie", "" }, { "strict-transport-security", "" },
        { "transfer-encoding", "" }, { "user-agent", "" }, { "vary", "" }, { "via", "" },
        { "www-authenticate", "" }
    };

    private final LinkedList<String[]> dynamic = new LinkedList<String[]>();
    private int maxSize = 4096;
    private int size = 0;

    /** Empties the dynamic table. */
    public void clear() {
        dynamic.clear();
        size = 0;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /** Sets the largest size of the dynamic table, evicting entries as needed. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        evict();
    }

    /** Size of the dynamic table: the sum of name and value lengths plus 32 per entry. */
    public int getSize() {
        return size;
    }

    /** Adds a field at the front of the dynamic table. */
    public void add(String name, String value) {
        int entry = name.length() + value.length() + 32;
        if (entry > maxSize) {
            clear();
            return;
        }
        dynamic.addFirst(new String[] { name, value });
        size += entry;
        evict();
    }

    private void evict() {
        while (size > maxSize && !dynamic.isEmpty()) {
            String[] last = dynamic.removeLast();
            size -= last[0].length() + last[1].length() + 32;
        }
    }

    /** The field at the 1-based HPACK index (static entries first), or null. */
    public String[] get(int index) {
        if (index >= 1 && index <= STATIC.length) {
            return STATIC[index - 1];
        }
        int d = index - STATIC.length - 1;
        return d >= 0 && d < dynamic.size() ? dynamic.get(d) : null;
    }

    /** The index of the field with this name and value, or 0. */
    public int indexOf(String name, String value) {
        for (int i = 0; i < STATIC.length; i++) {
            if (STATIC[i][0].equals(name) && STATIC[i][1].equals(value)) return i + 1;
        }
        int i = STATIC.length + 1;
        for (String[] f : dynamic) {
            if (f[0].equals(name) && f[1].equals(value)) return i;
            i++;
        }
        return 0;
    }

    /** The index of a field with this name, or 0. */
    public int indexOfName(String name) {
        for (int i = 0; i < STATIC.length; i++) {
            if (STATIC[i][0].equals(name)) return i + 1;
        }
        int i = STATIC.length + 1;
        for (String[] f : dynamic) {
            if (f[0].equals(name)) return i;
            i++;
        }
        return 0;
    }
}
