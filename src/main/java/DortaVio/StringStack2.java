/*
 * Vector-backed list of strings with stack helpers. itemAt, intAt and lengthAt never throw on a
 * bad index: out-of-range or null items read as empty text, and unparsable ones read as 0 through
 * intAt. The int-returning mutators return 0.
 */
package DortaVio;

import java.util.Vector;

public class StringStack2 {
    private Vector items;

    public StringStack2() {
        super();
        this.items = new Vector();
    }

    public String itemAt(final int n) {
        if (n < 0 || n >= this.items.size()) {
            return "";
        }
        return (this.items.elementAt(n) == null) ? "" : this.items.elementAt(n).toString();
    }

    public int addInt(final int n) {
        // Numbers are stored as decimal text, which intAt parses back.
        this.items.addElement("" + n);
        return 0;
    }

    public int add(final String s) {
        this.items.addElement(s);
        return 0;
    }

    public int addTruncated(final String s, int n) {
        if (n > s.length()) {
            // The prefix length is capped at the string's length, so ("abc", 10) stores "abc".
            n = s.length();
        }
        this.items.addElement(s.substring(0, n));
        return 0;
    }

    public int appendToLast(final String s) {
        // Requires at least one item, since index size - 1 is used.
        final int n = this.items.size() - 1;
        this.items.setElementAt((String)this.items.elementAt(n) + s, n);
        return 0;
    }

    public int resize(final int n) {
        // Growing pads with null items, which itemAt reads back as empty text; shrinking drops
        // items from the end.
        this.items.setSize(n);
        return 0;
    }

    public int setItem(final int n, final String s) {
        this.items.setElementAt(s, n);
        return 0;
    }

    public int setItemFrom(final int n, final TextSource source) {
        return this.setItem(n, source.getText());
    }

    public int setIntItem(final int n, final int n2) {
        this.items.setElementAt("" + n2, n);
        return 0;
    }

    public int size() {
        return this.items.size();
    }

    public void clear() {
        this.items.setSize(0);
    }

    public int intAt(final int n) {
        int int1 = 0;
        try {
            int1 = Integer.parseInt(this.itemAt(n));
        }
        catch (Exception ex) {
            // Any parse failure, including the empty text of a missing index, yields 0.
            int1 = 0;
        }
        return int1;
    }

    public int lengthAt(final int n) {
        return this.itemAt(n).length();
    }

    /** Drops the last item, if any. */
    public int lastIndex() {
        if (this.size() > 0) {
            // Returns resize's status 0, not an index.
            return this.resize(this.size() - 1);
        }
        return 0;
    }

    public int indexOf(final String s) {
        return this.items.indexOf(s);
    }

    public int indexOfFrom(final String s, final int n) {
        return this.items.indexOf(s, n);
    }

    public String[] toArray() {
        return (String[])this.items.toArray(new String[0]);
    }
}
