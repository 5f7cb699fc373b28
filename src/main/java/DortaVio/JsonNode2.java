package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed JSON document with a current element that is moved by XPath
 * ("/json/name", "/[2]", "/json/list/[1]") or by JSON path ("$.name.list[0]").
 * String values are returned quoted, as in the document, unless the
 * StringProcessingOptions setting is 1.
 */
public class JsonNode2 {

    private static final char OBJECT = 'o';
    private static final char ARRAY = 'a';
    private static final char STRING = 's';
    private static final char LITERAL = 'l';

    /** One element of the document. */
    private static final class JsonTreeNode {
        String name;
        char type;
        String text;
        JsonTreeNode parent;
        final List<JsonTreeNode> children = new ArrayList<JsonTreeNode>();

        JsonTreeNode(String name, char type, JsonTreeNode parent) {
            this.name = name;
            this.type = type;
            this.parent = parent;
        }
    }

    private String input = "";
    private JsonTreeNode root;
    private JsonTreeNode current;
    private String xpath = "/json";
    private int stringOptions = 0;

    public JsonNode2() {
    }

    /**
     * Sets ("Name=Value") or reads ("Name") a setting: StringProcessingOptions (1 returns
     * strings unquoted and unescaped) or ResolveXPathOnSet.
     */
    public String config(String setting) {
        RequestOption opt = new RequestOption(setting);
        if (opt.nameEquals("StringProcessingOptions")) {
            if (opt.isQuery()) return String.valueOf(stringOptions);
            stringOptions = opt.getIntValue();
        }
        return "";
    }

    /** Sets the JSON text; it is parsed on the next access. */
    public void setInput(String json) {
        input = json == null ? "" : json;
        root = null;
        current = null;
    }

    /** Parses the input and selects the document root. */
    public void parse() {
        Parser p = new Parser(input);
        p.skip();
        if (p.pos >= input.length()) {
            root = new JsonTreeNode("json", OBJECT, null);
        } else {
            root = p.value("json", null);
            p.skip();
            if (p.pos < input.length()) {
                throw p.error("Unexpected text after the JSON document");
            }
        }
        current = root;
        xpath = "/json";
    }

    private void ensureParsed() {
        if (root == null) {
            parse();
        }
    }

    // ------------------------------------------------------------------------
    // XPath navigation
    // ------------------------------------------------------------------------

    /** Selects the element at the XPath; "/" and "/json" are the root. */
    public void setXPath(String path) {
        ensureParsed();
        JsonTreeNode n = resolveXPath(path);
        if (n == null) {
            throw new IllegalArgumentException("XPath does not exist: " + path);
        }
        current = n;
        xpath = path;
    }

    public String getXPath() {
        return xpath;
    }

    private JsonTreeNode resolveXPath(String path) {
        JsonTreeNode n = path.startsWith("/") ? root : current;
        String[] parts = path.split("/");
        boolean first = true;
        for (String part : parts) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                n = n.parent == null ? n : n.parent;
                first = false;
                continue;
            }
            if (first && path.startsWith("/") && part.equals("json") && n == root && findChild(root, "json") == null) {
                first = false;
                continue;
            }
            first = false;
            String name = part;
            int index = -1;
            int open = part.indexOf('[');
            if (open >= 0 && part.endsWith("]")) {
                name = part.substring(0, open);
                try {
                    index = Integer.parseInt(part.substring(open + 1, part.length() - 1).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (name.length() == 0) {
                if (index < 1 || index > n.children.size()) return null;
                n = n.children.get(index - 1);
            } else if (index < 0) {
                n = findChild(n, name);
            } else {
                JsonTreeNode named = null;
                int count = 0;
                for (JsonTreeNode c : n.children) {
                    if (c.name.equals(name) && ++count == index) {
                        named = c;
                        break;
                    }
                }
                if (named == null) {
                    JsonTreeNode only = findChild(n, name);
                    if (only != null && only.type == ARRAY && index >= 1 && index <= only.children.size()) {
                        named = only.children.get(index - 1);
                    }
                }
                n = named;
            }
            if (n == null) {
                return null;
            }
        }
        return n;
    }

    private static JsonTreeNode findChild(JsonTreeNode n, String name) {
        for (JsonTreeNode c : n.children) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The name of the current element: its member name, "" for an array item, "json" for the root. */
    public String getElementName() {
        ensureParsed();
        return current.name;
    }

    public int getChildCount() {
        ensureParsed();
        return current.children.size();
    }

    /** The name of the child at the 0-based index. */
    public String getChildName(int index) {
        ensureParsed();
        return current.children.get(index).name;
    }

    /** The value of the child at the 0-based index. */
    public String getChildValue(int index) {
        ensureParsed();
        return valueOf(current.children.get(index));
    }

    /** The value of the current element: a scalar, or the JSON text of an object or array. */
    public String getValue() {
        ensureParsed();
        return valueOf(current);
    }

    private String valueOf(JsonTreeNode n) {
        if (n.type == STRING) {
            return (stringOptions & 1) != 0 ? n.text : quote(n.text);
        }
        if (n.type == LITERAL) {
            return n.text;
        }
        StringBuilder sb = new StringBuilder();
        write(n, sb);
        return sb.toString();
    }

    // ------------------------------------------------------------------------
    // JSON path navigation
    // ------------------------------------------------------------------------

    /** True when the JSON path ("$.a.b[0]", "a/b[0]") names an element. */
    public boolean exists(String path) {
        ensureParsed();
        return resolvePath(path) != null;
    }

    /** Selects the element at the JSON path. */
    public void select(String path) {
        ensureParsed();
        JsonTreeNode n = resolvePath(path);
        if (n == null) {
            throw new IllegalArgumentException("Path does not exist: " + path);
        }
        current = n;
        xpath = path;
    }

    /** The value of the selected element, strings unquoted. */
    public String current() {
        ensureParsed();
        if (current.type == STRING || current.type == LITERAL) {
            return current.text;
        }
        return valueOf(current);
    }

    /** The number of items of the selected array, 0 for other elements. */
    public int arrayLength() {
        ensureParsed();
        return current.type == ARRAY ? current.children.size() : 0;
    }

    private JsonTreeNode resolvePath(String path) {
        String p = path == null ? "" : path.trim();
        if (p.startsWith("$")) {
            p = p.substring(1);
        }
        JsonTreeNode n = root;
        int i = 0;
        while (i < p.length()) {
            char c = p.charAt(i);
            if (c == '.' || c == '/') {
                i++;
                continue;
            }
            if (c == '[') {
                int close = p.indexOf(']', i);
                if (close < 0) return null;
                String inside = p.substring(i + 1, close).trim();
                i = close + 1;
                if (inside.startsWith("'") || inside.startsWith("\"")) {
                    n = findChild(n, inside.substring(1, inside.length() - 1));
                } else {
                    int index;
                    try {
                        index = Integer.parseInt(inside);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                    n = index >= 0 && index < n.children.size() ? n.children.get(index) : null;
                }
            } else {
                int end = i;
                while (end < p.length() && ".[/".indexOf(p.charAt(end)) < 0) {
                    end++;
                }
                n = findChild(n, p.substring(i, end));
                i = end;
            }
            if (n == null) {
                return null;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------------
    // Writing and parsing
    // ------------------------------------------------------------------------

    private static void write(JsonTreeNode n, StringBuilder sb) {
        switch (n.type) {
            case STRING:
                sb.append(quote(n.text));
                break;
            case LITERAL:
                sb.append(n.text);
                break;
            case ARRAY:
                sb.append('[');
                for (int i = 0; i < n.children.size(); i++) {
                    if (i > 0) sb.append(',');
                    write(n.children.get(i), sb);
                }
                sb.append(']');
                break;
            default:
                sb.append('{');
                for (int i = 0; i < n.children.size(); i++) {
                    if (i > 0) sb.append(',');
                    JsonTreeNode c = n.children.get(i);
                    sb.append(quote(c.name)).append(':');
                    write(c, sb);
                }
                sb.append('}');
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /** Recursive descent JSON parser building the element tree. */
    private static final class Parser {
        final String s;
        int pos = 0;

        Parser(String s) {
            this.s = s;
        }

        IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at position " + pos + ".");
        }

        void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        JsonTreeNode value(String name, JsonTreeNode parent) {
            skip();
            if (pos >= s.length()) {
                throw error("Unexpected end of JSON");
            }
            char c = s.charAt(pos);
            if (c == '{') {
                JsonTreeNode n = new JsonTreeNode(name, OBJECT, parent);
                pos++;
                skip();
                if (pos < s.length() && s.charAt(pos) == '}') {
                    pos++;
                    return n;
                }
                while (true) {
                    skip();
                    if (pos >= s.length() || s.charAt(pos) != '"') {
                        throw error("Expected a member name");
                    }
                    String key = string();
                    skip();
                    if (pos >= s.length() || s.charAt(pos) != ':') {
                        throw error("Expected ':'");
                    }
                    pos++;
                    n.children.add(value(key, n));
                    skip();
                    if (pos < s.length() && s.charAt(pos) == ',') {
                        pos++;
                        continue;
                    }
                    if (pos < s.length() && s.charAt(pos) == '}') {
                        pos++;
                        return n;
                    }
                    throw error("Expected ',' or '}'");
                }
            }
            if (c == '[') {
                JsonTreeNode n = new JsonTreeNode(name, ARRAY, parent);
                pos++;
                skip();
                if (pos < s.length() && s.charAt(pos) == ']') {
                    pos++;
                    return n;
                }
                while (true) {
                    n.children.add(value("", n));
                    skip();
                    if (pos < s.length() && s.charAt(pos) == ',') {
                        pos++;
                        continue;
                    }
                    if (pos < s.length() && s.charAt(pos) == ']') {
                        pos++;
                        return n;
                    }
                    throw error("Expected ',' or ']'");
                }
            }
            if (c == '"') {
                JsonTreeNode n = new JsonTreeNode(name, STRING, parent);
                n.text = string();
                return n;
            }
            int start = pos;
            while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) {
                pos++;
            }
            String literal = s.substring(start, pos);
            if (literal.length() == 0) {
                throw error("Unexpected character '" + c + "'");
            }
            JsonTreeNode n = new JsonTreeNode(name, LITERAL, parent);
            n.text = literal;
            return n;
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < s.length()) {
                char c = s.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\' && pos < s.length()) {
                    char e = s.charAt(pos++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            if (pos + 4 > s.length()) throw error("Bad unicode escape");
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
            throw error("Unterminated string");
        }
    }
}
