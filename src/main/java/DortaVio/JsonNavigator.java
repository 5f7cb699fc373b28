package DortaVio;

import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * Parses a JSON document into a tree of {@link JsonNode}s under a root named <code>json</code>
 * and selects nodes by XPath (<code>/json/a/[2]/b</code>). Array elements are unnamed children;
 * their indexes count from 1, or from 0 in relative mode.
 */
public class JsonNavigator {

    private final Reader reader;
    private final Object lock;
    private String json;
    private JsonNode document;
    private boolean returnAll;
    private boolean relative;

    /**
     * @param reader the JSON to read, or null to give it with {@link #setJson(String)}.
     * @param lock the object that parsing synchronizes on, or null.
     */
    public JsonNavigator(Reader reader, Object lock) {
        this.reader = reader;
        this.lock = lock == null ? this : lock;
    }

    /**
     * Whether objects and arrays get their JSON text as their value (by default only
     * strings, numbers and booleans have a value).
     */
    public void setReturnAll(boolean returnAll) {
        this.returnAll = returnAll;
        this.document = null;
    }

    /**
     * Sets the JSON document.
     */
    public void setJson(String json) {
        this.json = json;
        this.document = null;
    }

    /**
     * Whether array indexes in paths count from 0 (otherwise from 1).
     */
    public void setRelative(boolean relative) {
        this.relative = relative;
    }

    /**
     * Selects the node at a path, or null when there is none.
     */
    public JsonNode select(String path) throws Exception {
        JsonNode root = parse();
        StringTokenizer tokens = new StringTokenizer(path, "/");
        if (!tokens.hasMoreTokens()) {
            return root;
        }
        return root.resolve(tokens, false, this.relative);
    }

    private JsonNode parse() throws Exception {
        synchronized (this.lock) {
            if (this.document == null) {
                String text = this.json;
                if (text == null && this.reader != null) {
                    text = readAll(this.reader);
                    this.json = text;
                }
                if (text == null) {
                    throw new SqlException("JSON", "No JSON document to read.");
                }
                JsonNode root = new JsonNode(null, "", 0);
                JsonNode top = new JsonNode(root, "json", 0);
                Parser parser = new Parser(text);
                parser.skipSpace();
                parser.value(top);
                parser.skipSpace();
                if (parser.pos < text.length()) {
                    throw parser.error("Unexpected text after the JSON value");
                }
                root.addChild(top);
                this.document = root;
            }
            return this.document;
        }
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) > 0) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    /** A recursive-descent JSON parser that fills JsonNodes. */
    private class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        void value(JsonNode node) throws SqlException {
            if (pos >= text.length()) {
                throw error("Unexpected end of the JSON document");
            }
            int start = pos;
            char c = text.charAt(pos);
            if (c == '{') {
                pos++;
                skipSpace();
                int index = 0;
                if (peek() == '}') {
                    pos++;
                } else {
                    while (true) {
                        skipSpace();
                        if (peek() != '"') {
                            throw error("A property name is expected");
                        }
                        String name = string();
                        skipSpace();
                        expect(':');
                        skipSpace();
                        JsonNode child = new JsonNode(node, name, index++);
                        value(child);
                        node.addChild(child);
                        skipSpace();
                        if (peek() == ',') {
                            pos++;
                        } else {
                            expect('}');
                            break;
                        }
                    }
                }
                if (returnAll) {
                    node.setValue(text.substring(start, pos));
                }
            } else if (c == '[') {
                pos++;
                skipSpace();
                int index = 0;
                if (peek() == ']') {
                    pos++;
                } else {
                    while (true) {
                        skipSpace();
                        JsonNode child = new JsonNode(node, "", index++);
                        value(child);
                        node.addChild(child);
                        skipSpace();
                        if (peek() == ',') {
                            pos++;
                        } else {
                            expect(']');
                            break;
                        }
                    }
                }
                if (returnAll) {
                    node.setValue(text.substring(start, pos));
                }
            } else if (c == '"') {
                node.setValue(string());
            } else if (text.startsWith("null", pos)) {
                pos += 4;
                node.setValue("");
            } else if (text.startsWith("true", pos)) {
                pos += 4;
                node.setValue("true");
            } else if (text.startsWith("false", pos)) {
                pos += 5;
                node.setValue("false");
            } else if (c == '-' || (c >= '0' && c <= '9')) {
                pos++;
                while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) {
                    pos++;
                }
                node.setValue(text.substring(start, pos));
            } else {
                throw error("Unexpected character '" + c + "'");
            }
        }

        String string() throws SqlException {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error("Unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (pos >= text.length()) {
                    throw error("Unterminated string");
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("Invalid unicode escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("Invalid unicode escape");
                        }
                        pos += 4;
                        break;
                    default: sb.append(e); break;
                }
            }
        }

        void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        char peek() {
            return pos < text.length() ? text.charAt(pos) : '\0';
        }

        void expect(char c) throws SqlException {
            if (peek() != c) {
                throw error("'" + c + "' is expected");
            }
            pos++;
        }

        SqlException error(String message) {
            return new SqlException("JSON", message + " at position " + pos + ".");
        }
    }
}
