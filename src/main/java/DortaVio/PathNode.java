/*
 * Tree node with a name, a text value and doubly linked sibling and child links, used to resolve
 * and render paths. addChild appends children and keeps childCount current. selectPath resolves
 * slash-style paths read from a StringTokenizer, and selectToken resolves PathToken2 tokens; both
 * accept "name[n]", "name[last()]" and "name[last()-k]". A successful indexed match stores the
 * index in the matched node's arrayIndex, which toSlashPath and toJsonPath then print for unnamed
 * nodes.
 */
package DortaVio;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a PathNode with parent, previous, next reference.
 */
public class PathNode extends AbstractCloneable {

    /**
     * Set by the constructor or by addChild on the parent.
     */
    private PathNode parent;

    private PathNode prevSibling;

    private PathNode nextSibling;

    private PathNode firstChild;

    private PathNode lastChild;

    /**
     * Holds the node's value. setValue replaces the contents rather than appending.
     */
    StringBuffer text = new StringBuffer();

    int index;

    int count;

    int originalIndex;

    boolean flagged = false;

    /**
     * Counts every child added, and is used by the selectors as the bound for numeric indexes
     * regardless of child names.
     */
    private int childCount = 0;

    /**
     * An empty name marks an array element, rendered as "[arrayIndex]" in paths.
     */
    private String name = "";

    /**
     * Stays 0 unless an indexed selection matched this node.
     */
    private int arrayIndex = 0;

    private int lastIndex = 0;

    public PathNode() {}

    public PathNode(PathNode parent, int index) {
        this(parent, "", index);
    }

    public PathNode(PathNode parent, String name, int index) {
        this.name = name;
        this.parent = parent;
        this.index = index;
        this.originalIndex = index;
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For example, a node named "items" gives "items", and an unnamed node with arrayIndex 2 gives
     * "[2]".
     */
    private String segmentKey() {
        if (this.name.length() > 0) {
            return this.name;
        } else {
            return "[" + this.arrayIndex + "]";
        }
    }

    public String toPath(boolean jsonStyle) {
        if (jsonStyle) {
            return this.toJsonPath();
        } else {
            return this.toSlashPath();
        }
    }

    /**
     * Recurses up to the root, so a root "json", a child "items" and an unnamed grandchild with
     * arrayIndex 2 render as "/json/items/[2]".
     */
    public String toSlashPath() {
        String thisPath = "";

        if (this.parent != null) {
            thisPath = this.parent.toSlashPath();
        }

        return thisPath + "/" + this.segmentKey();
    }

    /**
     * The name "json" becomes "$", so the tree above renders as "$['items'][2]".
     */
    private String jsonSegment() {
        if (this.name.length() > 0) {
            if (this.name.equals("json")) {
                return "$";
            } else {
                return "['" + this.name + "']";
            }
        } else {
            return "[" + this.arrayIndex + "]";
        }
    }

    public String toJsonPath() {
        String thisPath = "";

        if (this.parent != null) {
            thisPath = this.parent.toJsonPath();
        }

        return thisPath + this.jsonSegment();
    }

    public PathNode getParent() {
        return this.parent;
    }

    /**
     * Returns detached copies that carry only name, index and value, with no parent or links.
     * Changing them does not affect this tree.
     */
    public Vector getChildren() {
        Vector children = new Vector(this.childCount);

        for (PathNode child = this.firstChild; child != null; child = child.nextSibling) {
            PathNode c = new PathNode(null, child.name, child.index);
            c.setValue(child.getValue());
            children.add(c);
        }

        return children;
    }

    /**
     * Consumes one token per level and recurses into the matched child with pathStartsFromRoot
     * false. It returns null as soon as a level has no match. "." stays on this node and ".."
     * moves to the parent.
     */
    public PathNode selectPath(StringTokenizer tk, boolean pathStartsFromRoot, boolean strictXPath) {

        PathNode matchedNode = null;

        String namePart = tk.nextToken();

        if (namePart.equals(".")) {
            matchedNode = this;
        } else if (namePart.equals("..")) {
            matchedNode = this.parent;
        } else {
            String indexPart = "";
            int n = 0;
            int matchCount = 0;

            String[] indices = new String[1];
            indices[0] = indexPart;

            // Separates "item[3]" into the name "item" and the index text "3". Without brackets,
            // the index stays "".
            namePart = PathNode.splitIndex(namePart, indices);
            indexPart = indices[0];

            if (indexPart.length() > 0 && this.firstChild != null) {
                if (PathNode.isDigits(indexPart)) {
                    n = PathNode.parseIndex(indexPart);

                    // In strict mode the index is zero-based. "[0]" becomes n = 1 and selects the
                    // first matching child, whereas otherwise "[1]" does.
                    if (strictXPath) {
                        n++;
                    }

                    // The bound is checked against all children, not only those with a matching
                    // name.
                    if (n < 1 || n > this.childCount) {
                        return null;
                    }

                    if (!pathStartsFromRoot) {
                        // Counts down on each name match and stops when n reaches 0. For example,
                        // n = 2 with children a, b, a selects the second "a".
                        for (matchedNode = this.firstChild; matchedNode != null; matchedNode = matchedNode.nextSibling) {
                            if (matchedNode.matchesName(namePart)) {
                                n--;
                            }

                            if (n == 0) {
                                break;
                            }
                        }

                        if (matchedNode != null) {
                            matchedNode.arrayIndex = PathNode.parseIndex(indexPart);
                        }
                    } else {
                        // On the root level only the first position is allowed. The match itself
                        // comes from the name check against this node further below.
                        if (n != 1) {
                            return null;
                        }
                    }
                } else {
                    // Example: with children a, b, a, c, "a[last()-1]" gives offset 1. Walking
                    // back from c, the last "a" uses up the offset and the first "a" is matched.
                    // Its arrayIndex becomes 4 - 1 = 3, since the count covers all children.
                    if (!indexPart.startsWith("last()")) {
                        return null;
                    }

                    int offset = 0;
                    int ifoff = 0;

                    if ((ifoff = indexPart.indexOf('-')) > -1) {
                        String ioff = indexPart.substring(ifoff + 1).trim();

                        if (!PathNode.isDigits(ioff)) {
                            return null;
                        }

                        offset = PathNode.parseIndex(ioff);
                    }

                    matchedNode = this.lastChild;

                    int toTakeIfadjusted = matchedNode.parent.childCount - offset;

                    while (matchedNode != null) {
                        if (matchedNode.matchesName(namePart)) {
                            if (offset == 0) {
                                break;
                            } else {
                                offset--;
                            }
                        }

                        matchedNode = matchedNode.prevSibling;
                    }

                    if (matchedNode != null) {
                        matchedNode.arrayIndex = toTakeIfadjusted;
                    }
                }
            } else {
                // Without an index, the first child whose name matches is taken.
                if (!pathStartsFromRoot) {
                    for (matchedNode = this.firstChild; matchedNode != null; matchedNode = matchedNode.nextSibling) {
                        if (matchedNode.matchesName(namePart)) {
                            break;
                        }
                    }
                }
            }
        }

        // On a root-level call, this node itself is tested against the first name, and a match
        // overrides the result chosen above.
        if (pathStartsFromRoot && this.matchesName(namePart)) {
            matchedNode = this;
        }

        if (tk.hasMoreTokens() && matchedNode != null) {
            return matchedNode.selectPath(tk, false, strictXPath);
        } else {
            return matchedNode;
        }
    }

    /**
     * Works like selectPath but advances the PathToken2 itself and uses zero-based indexes. "@"
     * and "$" stay on this node, and ".." yields null.
     */
    public PathNode selectToken(PathToken2 token) {
        PathNode matchedNode = null;

        String namePart = token.currentToken();

        if (namePart.equals("@") || namePart.equals("$")) {
            matchedNode = this;
        } else if (namePart.equals("..")) {
            return null;
        } else {
            String indexPart = "";
            int n = 0;
            int matchCount = 0;

            String[] indices = new String[1];
            indices[0] = "";

            namePart = PathNode.splitIndex(namePart, indices);
            indexPart = indices[0];

            if (indexPart.length() > 0 && this.firstChild != null) {
                if (PathNode.isDigits(indexPart)) {
                    n = PathNode.parseIndex(indexPart);

                    // Example: with 3 children, "[3]" is rejected while "[0]" to "[2]" are
                    // accepted.
                    if (n < 0 || n >= this.childCount) {
                        return null;
                    }

                    for (matchedNode = this.firstChild; matchedNode != null; matchedNode = matchedNode.nextSibling) {
                        if (matchedNode.matchesName(namePart)) {
                            n--;
                        }

                        // Breaks once n goes below zero. For example, "item[1]" stops at the
                        // second child named "item".
                        if (n < 0) {
                            break;
                        }
                    }

                    if (matchedNode != null) {
                        matchedNode.arrayIndex = PathNode.parseIndex(indexPart);
                    }
                } else {
                    if (!indexPart.startsWith("last()")) {
                        return null;
                    }

                    int offset = 0;
                    int ifoff = 0;

                    if ((ifoff = indexPart.indexOf("-")) > -1) {
                        String ioff = indexPart.substring(ifoff + 1).trim();

                        if (!PathNode.isDigits(ioff)) {
                            return null;
                        }

                        offset = PathNode.parseIndex(ioff);
                    }

                    matchedNode = this.lastChild;

                    int toTakeIfadjusted = matchedNode.parent.childCount - offset;

                    while (matchedNode != null) {
                        if (matchedNode.matchesName(namePart)) {
                            if (offset == 0) {
                                break;
                            } else {
                                offset--;
                            }
                        }

                        matchedNode = matchedNode.prevSibling;
                    }

                    if (matchedNode != null) {
                        matchedNode.arrayIndex = toTakeIfadjusted;
                    }
                }
            } else {
                for (matchedNode = this.firstChild; matchedNode != null; matchedNode = matchedNode.nextSibling) {
                    if (matchedNode.matchesName(namePart)) {
                        break;
                    }
                }
            }
        }

        if (token.moveNext() && matchedNode != null) {
            return matchedNode.selectToken(token);
        } else {
            return matchedNode;
        }
    }

    /**
     * An empty name or "*" matches any node. Otherwise names are compared ignoring case.
     */
    public boolean matchesName(String name) {
        if (name.length() == 0) {
            return true;
        } else if (name.equals("*")) {
            return true;
        } else {
            return this.name.equalsIgnoreCase(name);
        }
    }

    /**
     * Backslashes escape brackets and backslashes, so "a\[b[2]" yields the name "a[b" with the
     * index "2". An unclosed "[" leaves the text whole and the index untouched.
     */
    private static String splitIndex(String indexString, String[] index) {
        if (indexString.contains("\\")) {
            StringBuffer tag = new StringBuffer();

            for (int i = 0; i < indexString.length(); i++) {
                char c = indexString.charAt(i);

                if (c == '\\' && i + 1 < indexString.length()) {
                    char bracket = indexString.charAt(i + 1);

                    if (bracket == '[' || bracket == ']' || bracket == '\\') {
                        // escaped character: keep it literally
                        tag.append(indexString.charAt(++i));
                        continue;
                    }
                }

                if (c == '[') {
                    int end;

                    if ((end = indexString.indexOf("]", i)) > i) {
                        index[0] = indexString.substring(i + 1, end);
                        break;
                    }
                }

                tag.append(c);
            }

            return tag.toString();
        } else if (indexString.contains("[")) {
            int begin;
            int end;

            if ((begin = indexString.indexOf("[")) > -1 && (end = indexString.indexOf("]", begin)) > begin) {
                index[0] = indexString.substring(begin + 1, end);
                return indexString.substring(0, begin);
            }
        }

        return indexString;
    }

    /**
     * Returns true for an empty string, which is why callers check the length first.
     */
    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Expects only digits, converting for example "42" as (0*10+4)*10+2.
     */
    private static int parseIndex(String s) {
        int n = 0;

        for (int i = 0; i < s.length(); i++) {
            n *= 10;
            n += s.charAt(i) - '0';
        }

        return n;
    }

    /**
     * Links the new child after the current last child, so children keep their insertion order.
     */
    public void addChild(PathNode child) {
        child.parent = this;
        insertAfter(this.lastChild, child);
    }

    /**
     * childCount is raised before linking. Through addChild, appendChild is only reached when the
     * list is empty.
     */
    private void insertAfter(PathNode node, PathNode newChild) {
        this.childCount++;

        if (this.firstChild == null || this.lastChild == null || node == null) {
            appendChild(newChild);
            return;
        }

        PathNode oldNext = node.nextSibling;
        node.nextSibling = newChild;
        newChild.prevSibling = node;
        newChild.nextSibling = oldNext;

        if (oldNext == null) {
            lastChild = newChild;
        }
    }

    /**
     * The first child of an empty list becomes both first and last. Otherwise the child is linked
     * in front of firstChild.
     */
    private void appendChild(PathNode child) {
        if (this.firstChild == null) {
            this.lastChild = child;
            this.firstChild = child;
            child.nextSibling = null;
            child.prevSibling = null;
        } else {
            child.nextSibling = this.firstChild;
            this.firstChild.prevSibling = child;
            this.firstChild = child;
        }
    }

    public String getValue() {
        return this.text.toString();
    }

    public void setValue(String value) {
        this.text.setLength(0);
        this.text.append(value);
    }

    /**
     * Gives the copy its own text buffer, so setValue on one does not change the other's value.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PathNode copy = (PathNode) super.clone();
        copy.text = new StringBuffer(this.text.toString());
        return copy;
    }

}
