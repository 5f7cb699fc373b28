/*
 * Holds an element name as prefix, local name and namespace URI, together with a list of
 * attributes.
 */
package DortaVio;

import java.util.Vector;

public class QualifiedElement {
    public String localName;
    public String prefix;
    public String namespaceUri;
    public boolean isValid;
    public Vector attributes = new Vector();

    /**
     * Uses empty strings rather than nulls, so getQualifiedName returns just the empty local name
     * for a default element.
     */
    public QualifiedElement() {
        this("", "", "");
    }

    public QualifiedElement(String prefix2, String localName2, String namespaceUri2) {
        this.localName = localName2;
        this.namespaceUri = namespaceUri2;
        this.prefix = prefix2;
    }

    public String getQualifiedName() {
        if (this.prefix.length() > 0) {
            return this.prefix + ":" + this.localName;
        }
        return this.localName;
    }

    /**
     * Takes value before name but hands them to ElementAttribute as name then value. A duplicate
     * name is appended rather than replacing the earlier attribute.
     */
    public ElementAttribute addAttribute(String value, String name) {
        ElementAttribute obj = new ElementAttribute(name, value);
        this.attributes.add(obj);
        return obj;
    }

    public ElementAttribute findAttribute(String attrLocalName) {
        // Searches from the end, so when names repeat, the most recently added attribute is
        // returned.
        for (int i = this.attributes.size() - 1; i >= 0; i--) {
            ElementAttribute attr = (ElementAttribute) this.attributes.get(i);
            if (attr.getLocalName().equals(attrLocalName)) {
                return attr;
            }
        }
        return null;
    }
}
