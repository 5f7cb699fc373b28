/*
 * Represents one element of a parsed XML tree and answers path queries over it. Children form a
 * doubly linked sibling list between firstChild and lastChild, with childCount and a lazily built
 * childCache that every insertion discards. Parent links serve getPath and the namespace lookup in
 * findAttribute. select consumes one path token per level from a StringTokenizer, resolves
 * prefixes, applies an optional bracket predicate and then recurses into the chosen node with the
 * remaining tokens.
 */
package DortaVio;

import java.util.StringTokenizer;
import java.util.Vector;

public class XmlNode extends AbstractCloneable{
    String text;
	int position;
    /** Offsets in the document: of the start tag, after the end tag, and of the content between them. */
    int startOffset;
    int endOffset;
    int contentStart;
    int contentEnd;
    int index;
    int depth;
    int count;
    private XmlNode parent;
    private XmlNode previousSibling;
    private XmlNode nextSibling;
    private XmlNode firstChild;
    private XmlNode lastChild;
    /**
     * findAttribute reads the entries of this vector as XmlNamespace, while hasAttribute reads
     * attributeFilters as XmlAttribute.
     */
    Vector attributes;
    Vector attributeFilters;
    /**
     * Null until getChildren builds it; insertions reset it to null.
     */
    Vector childCache;
    private int childCount;
    private boolean isRoot;
    private NodeInfo info;

    public XmlNode() {
        this.attributes = new Vector();
        this.attributeFilters = new Vector();
        this.info = new NodeInfo();
        // Only this constructor marks a root; it has no parent, so getPath yields just / plus its
        // name.
        this.isRoot = true;
        this.text = "";
    }

    XmlNode(XmlNode xmlParent, NodeInfo nodeStart, Vector attributeFilters, Vector attributes, int position, int depth) {
        this.parent = xmlParent;
        this.info = nodeStart;
        this.isRoot = false;
        this.attributeFilters = attributeFilters;
        this.attributes = attributes;
        this.position = position;
        this.depth = depth;
        this.text = "";
    }

    public String getName() {
        return this.info.name;
    }
    public String getType() {
        return this.info.type;
    }
    public String getUri() {
        return this.info.uri;
    }
    public String getId() {
        return this.info.id;
    }
    public String getPath() {
        // Built recursively from the root; for example, root a with child b gives /a/b.
        return ((this.parent != null) ? this.parent.getPath() : "") + "/" + getName();
    }
    public XmlNode getFirstChild() {
        return this.firstChild;
    }
    public XmlNode getNextSibling() {
        return this.nextSibling;
    }
    public XmlNode getParent() {
        return this.parent;
    }
    public Vector getChildren() {
        // The list is built once from the sibling chain and the same vector is returned to later
        // callers until an insertion clears the cache.
        if (this.childCache == null) {
            this.childCache = new Vector(this.childCount);
            for (XmlNode child = this.firstChild; child != null; child = child.nextSibling) {
                this.childCache.add(child);
            }
        }
        return this.childCache;
    }

    // resolves a namespace prefix (or URI) to its URI, searching up the ancestors
    public String findAttribute(String s) {
        // Matching is on either the prefix or the URI, nearest ancestor first; a prefix found
        // nowhere up to the root gives an empty string.
        for (int i = 0; i < this.attributes.size(); i++) {
            XmlNamespace namespace = (XmlNamespace) this.attributes.get(i);
            if (namespace.getPrefix().equals(s) || namespace.getUri().equals(s)) {
                return namespace.getUri();
            }
        }
        return this.parent != null ? this.parent.findAttribute(s) : "";
    }

    public XmlNode select(StringTokenizer tokenizer, boolean decendentSearch) {
        XmlNode xmlChild = null;
        // Each call consumes exactly one token; . stays on this node and .. moves to the parent.
        String tok = tokenizer.nextToken();
        if (tok.equals(".")) {
            xmlChild = this;
        } else if (tok.equals("..")) {
            xmlChild = this.parent;
        } else {
            int indexOf;
            String nodeName;
            String searchTerm = "";
            String searchValue = "";
            int idx=0;
            // A bracket part is split off as the predicate; for example, item[2] gives the name
            // item and the predicate 2.
            if ((indexOf = tok.indexOf("[")) > -1) {
                searchTerm = tok.substring(indexOf + 1, tok.indexOf("]", indexOf)).trim();
                tok = tok.substring(0, indexOf).trim();
            }
            int indexOf2;
            if ((indexOf2 = tok.indexOf(":")) != -1) {
                // A prefix is replaced by its URI plus a slash, so x:item with x bound to urn:a
                // becomes urn:a/item; an unbound prefix makes select return null.
                nodeName = findAttribute(tok.substring(0, indexOf2).trim());
                if (nodeName.length() == 0) {
                    return null;
                }
                if (!nodeName.endsWith("/")) {
                    nodeName = nodeName + "/";
                }
                tok = nodeName + tok.substring(indexOf2 + 1).trim();
            }
            // In descendant mode the name and the predicate are tested on this node itself rather
            // than on its children.
            if (decendentSearch && tok.length() > 0 && !matchesName(tok)) {
                return null;
            }
            if (searchTerm.length() > 0 && (this.firstChild != null || decendentSearch)) {
                // A numeric predicate is 1-based; in descendant mode only [1] passes, including on
                // a node with no children.
                if (isDigits(searchTerm)) {
                    int parseIndex = parseIndex(searchTerm);
                    if (this.firstChild == null && decendentSearch) {
                        if (parseIndex != 1) {
                            return null;
                        }
                    } else if (parseIndex < 1 || parseIndex > this.childCount) {
                        return null;
                    } else {
                        if (!decendentSearch) {
                            // With a name, the walk counts only matching children, so item[2]
                            // stops at the second item child and yields null if there is none;
                            // without a name, the position indexes all children.
                            if (tok.length() != 0) {
                                XmlNode firstChild = this.firstChild;
                                XmlNode xmlChild3 = firstChild;
                                while (xmlChild3 != null) {
                                    if (xmlChild3.matchesName(tok)) {
                                        parseIndex--;
                                    }
                                    if (parseIndex == 0) {
                                        break;
                                    }
                                    xmlChild3 = xmlChild3.nextSibling;
                                }
                                xmlChild = xmlChild3;
                            } else {
                                xmlChild = (XmlNode) getChildren().get(parseIndex - 1);
                            }
                        } else if (parseIndex != 1) {
                            return null;
                        }
                    }
                } else if (searchTerm.startsWith("@")) {
                    nodeName = "";
                    searchValue = "";
                    // @name=value compares the value, while @name alone only requires the
                    // attribute; for example, @id='5' tests id against 5 once the quotes are
                    // stripped.
                    if ((indexOf2 = searchTerm.indexOf("=", 1)) > 1) {
                        nodeName = searchTerm.substring(1, indexOf2).trim();
                        indexOf2++;
                        idx = searchTerm.length() - 1;
                        char charAt = searchTerm.charAt(idx);
                        // strip surrounding quotes from the attribute value
                        if (charAt == '\"' || charAt == '\'') {
                            while (searchTerm.charAt(indexOf2) == charAt) {
                                indexOf2++;
                            }
                        }
                        charAt = searchTerm.charAt(idx);
                        if (charAt == '\"' || charAt == '\'') {
                            while (searchTerm.charAt(idx) == charAt) {
                                idx--;
                            }
                        }
                        searchValue = searchTerm.substring(indexOf2, idx + 1).trim();
                    } else {
                        nodeName = searchTerm.substring(1).trim();
                    }
                    if (decendentSearch) {
                        if (!hasAttribute(nodeName, searchValue)) {
                            return null;
                        }
                    } else {
                        XmlNode xmlChild2 = this.firstChild;
                        while (xmlChild2 != null) {
                            if (xmlChild2.matchesName(tok) && xmlChild2.hasAttribute(nodeName, searchValue)) {
                                break;
                            }
                            xmlChild2 = xmlChild2.nextSibling;
                        }
                        xmlChild = xmlChild2;
                    }
                } else if (searchTerm.startsWith("last()")) {
                    indexOf2 = 0;
                    if ((indexOf = searchTerm.indexOf("-")) > -1) {
                        searchValue = searchTerm.substring(indexOf + 1).trim();
                        if (!isDigits(searchValue)) {
                            return null;
                        }
                        indexOf2 = parseIndex(searchValue);
                    }
                    xmlChild = this.lastChild;
                    while (xmlChild != null) {
                        if (xmlChild.matchesName(tok)) {
                            if (indexOf2 == 0) {
                                break;
                            }
                            indexOf2--;
                        }
                        xmlChild = xmlChild.previousSibling;
                    }
                } else {
                    // Any other predicate form yields null.
                    return null;
                }
            } else if (!decendentSearch) {
                // Without a predicate, the first child with a matching name is chosen.
                xmlChild = this.firstChild;
                while (xmlChild != null) {
                    if (xmlChild.matchesName(tok)) {
                        break;
                    }
                    xmlChild = xmlChild.nextSibling;
                }
            }
        }
        // A descendant match continues from this node, and the recursive call resolves every
        // following token among children.
        if (decendentSearch) {
            xmlChild = this;
        }
        if (tokenizer.hasMoreTokens() && xmlChild != null) {
            return xmlChild.select(tokenizer, false);
        }
        return xmlChild;
    }

    public boolean matchesName(String s) {
        // An empty name or * matches every node.
        if (s.length() == 0 || s.equals("*"))
            return true;
        return this.info.matches(s);
    }


    /**
     * An empty string counts as digits, so last()- with nothing after the dash behaves like
     * last().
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
     * Plain decimal conversion of a digit string; for example, 42 gives 4*10+2.
     */
    private static int parseIndex(String s) {
        int i = 0;
        for (int i2 = 0; i2 < s.length(); i2++) {
            i = (i * 10) + (s.charAt(i2) - '0');
        }
        return i;
    }

    public boolean hasAttribute(String name, String value) {
        String prefix = "";
        int tLength=0;
        int indexOf = name.indexOf(":");
        // A prefixed name such as x:id must also match the attribute's prefix; a name without a
        // prefix accepts any prefix.
        if (indexOf >= 0) {
            prefix = name.substring(0, indexOf);
            name = name.substring(indexOf + 1);
        }
        for (int size = this.attributeFilters.size(); tLength < size; ++tLength) {
            XmlAttribute attribute = (XmlAttribute) this.attributeFilters.elementAt(tLength);
            if ((prefix.length() <= 0 || attribute.getPrefix().equals(prefix)) && attribute.getName().equals(name)) {
                // An empty value accepts any value; on a mismatch the scan goes on, since another
                // attribute may share the name.
                if (value.length() > 0 && !attribute.getValue().equals(value)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public void addChild(XmlNode node) {
        // Appends at the end of the child list after setting the parent link.
        node.parent = this;
        insertAfter(this.lastChild, node);
    }

    private void insertAfter(XmlNode xmlNode, XmlNode node) {
        // The count rises on both paths; when the list is empty or no reference node is given, the
        // node goes to the front instead.
        this.childCount++;
        if (this.firstChild == null || this.lastChild == null || xmlNode == null) {
            prependChild(node);
            return;
        }
        XmlNode xmlNode2 = xmlNode.nextSibling;
        xmlNode.nextSibling = node;
        node.previousSibling = xmlNode;
        node.nextSibling = xmlNode2;
        // Inserting after the current last child makes the node the new lastChild.
        if (xmlNode2 == null) {
            this.lastChild = node;
        }
        this.childCache = null;
    }

    private void prependChild(XmlNode node) {
        // The first child of an empty list is both first and last, with its sibling links cleared.
        if (this.firstChild == null) {
            this.lastChild = node;
            this.firstChild = node;
            node.nextSibling = null;
            node.previousSibling = null;
        } else {
            node.nextSibling = this.firstChild;
            this.firstChild.previousSibling = node;
            this.firstChild = node;
        }
        this.childCache = null;
    }

    public String getText() {
        return this.text.toString();
    }

    public void setText(String s) {
        this.text = s;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
