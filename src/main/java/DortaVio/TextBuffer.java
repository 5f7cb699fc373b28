/*
 * Tree node that carries a header string and a body string. The body is built by appending words
 * with a single space between them.
 */
package DortaVio;

public class TextBuffer extends TreeNode {

    private String header;
    private String body;

    public TextBuffer() {
        this("", "");
    }

    /**
     * Null arguments are stored as given, but appendWord and appendSeparated then need a non-null
     * body.
     */
    public TextBuffer(String header, String body) {
        this.header = "";
        this.body = "";
        this.header = header;
        this.body = body;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return this.header;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * A space is added only when the body is not empty, so appending "b" to "a" gives "a b" and
     * appending it to "" gives "b".
     */
    public void appendWord(String word) {
        if (this.body.length() > 0) {
            String str = this.body;
            this.body = str + " ";
        }
        String str2 = this.body;
        this.body = str2 + word;
    }

    /**
     * Same as appendWord, but the separating space is added only when useSpace is true.
     */
    public void appendSeparated(String extra, boolean useSpace) {
        if (this.body.length() > 0 && useSpace) {
            String str = this.body;
            this.body = str + " ";
        }
        String str2 = this.body;
        this.body = str2 + extra;
    }

    /**
     * value must not be null; a null header compares as false.
     */
    public boolean equalsHeaderIgnoreCase(String value) {
        return value.equalsIgnoreCase(this.header);
    }
}
