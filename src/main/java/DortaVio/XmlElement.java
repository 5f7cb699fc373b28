/*
 * An editable XML element that is itself the list of its child elements, with its own tag, text
 * value and attribute list. It can be filled from a parsed node, queried and updated through paths
 * like item[2] or link@href, and written back out by writeTo. writeTo writes the open tag, the
 * escaped body with children recursively, and the close tag. Elements whose tag gained an image/
 * or textinput/ prefix during parsing are left out of the output. setPath sets the modified flag,
 * and writeTo and reset clear it.
 */
package DortaVio;

import java.util.Vector;

class XmlElement extends Vector {
	private String tagName = "";
	private String value = "";
	boolean modified = false;
	
	/**
	 * Holds XmlAttribute objects. parseFrom assigns the node's own list to it rather than copying
	 * that list.
	 */
	Vector attributes = new Vector();
	Vector children = new Vector();
	public int indentLevel = 0;
	

	public XmlElement(String tagName, String value) {
		this.tagName = tagName;
		this.value = value;
	}
	
	
	public XmlElement(XmlDocument xdoc, XmlNode node, boolean includeCDATA) throws AsnException {
		parseFrom(xdoc, node, includeCDATA);
	}
	
	
	protected void parseFrom(XmlDocument xdoc, XmlNode node, boolean includeCDATA) throws AsnException {
		tagName = node.getName();
		XmlNode parent = node.getParent();
		// Children of image or textinput parents get a prefixed tag, which makes the write methods
		// leave them out. The image test ignores case; the textinput test does not.
		if (parent != null && parent.getName().toLowerCase().equals("image")) {
			tagName = "image/" + tagName;
		} else if (parent != null && parent.getName().equals("textinput")) {
			tagName = "textInput/" + tagName;
		}

		attributes = node.attributes;
		XmlNode n = node;
		
		int initialSize = 16;
		// With CDATA included, the buffer is sized to the node's span, and the value becomes the
		// node text followed by each direct child's content, in order.
		if (includeCDATA)
			initialSize = n.endOffset - n.startOffset;
		StringBuffer sb = new StringBuffer(initialSize);
		sb.append(n.text.toString());

		if (includeCDATA) {		
			XmlNode child = n.getFirstChild();
			while (child != null) {
				sb.append(xdoc.getText(child.contentStart, child.contentEnd));
				child = child.getNextSibling();
			}
		}
		value = sb.toString();
	}
	
	public String countChildren(String path) {
		int cnt = 0;
		for (int i = 0; i < size(); i++) {
			if (getChild(i).getTagName().equals(path)) cnt++;
		}
		// Returned as a decimal string such as "3". Only direct children whose tag is exactly
		// equal are counted.
		return "" + cnt;
	}
	
	public String getValueAt(String path) {
		// A path is either tag or tag@attr. A missing element gives an empty string; a missing
		// attribute gives null.
		String[] parts = StringUtils.split(path, "@");
		XmlElement el = findChild(parts[0]);
		if (el == null) return "";
		if (parts.length > 1) {
			return el.getAttribute(parts[1]);
		} else {
			return el.getValue();
		}
	}
	
	public void setPath(String path, String value) {
		String[] parts = StringUtils.split(path, "@");
		XmlElement el = findChild(parts[0]);
		// A missing child is created with an empty value and appended before the value or
		// attribute is set.
		if (el == null) {
			el = new XmlElement(parts[0], "");
			add(el);
		}
		if (parts.length > 1) {
			el.setAttribute(parts[1], value);
		} else {
			el.setValue(value);
		}
		modified = true;
	}
	
	public String getTagName() {
		return tagName;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String newValue) {
		value = newValue;
	}
	
	public String getAttribute(String name) {
		XmlAttribute atrib = findAttribute(name);
		if (atrib == null) return null;
		return atrib.value;
	}
	
	
	private XmlAttribute findAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((XmlAttribute)attributes.elementAt(i)).getLocalName().equals(name)) {
				return (XmlAttribute)attributes.elementAt(i);
			}
		}	
		return null;
	}
	
	public void setAttribute(String name, String value) {
		XmlAttribute atrib = findAttribute(name);
		if (atrib == null) {
			attributes.add(atrib = new XmlAttribute());
			atrib.localName = name;
		}
		atrib.value = value;
	}
	
	public XmlElement getChild(int index) {
		return (XmlElement)elementAt(index);
	}
	
	public XmlElement findChild(String tagName) {
		for (int i = 0; i < size(); i++) {
			XmlElement child = getChild(i);
			if (child.getTagName().equals(tagName)) return child;
			// Indexed lookup: when the path ends in ] and starts with this child's tag, the child
			// n places after this one is returned. With children title, item, item, item, the path
			// item[2] matches item at position 1 and returns position 3. An index past the end
			// makes elementAt throw.
			if (tagName.startsWith(child.getTagName()) && tagName.endsWith("]")) {
				String idx = tagName.substring(tagName.indexOf("[") + 1, tagName.length() - 1);
				return getChild(i + Integer.parseInt(idx));
			}
		}
		return null;
	}
	
	public boolean hasContent() {
		// Attributes don't count as content, so an element with only attributes is written
		// self-closing.
		return value.length() > 0 || size() > 0;
	}
	
	public void writeOpenTag(StringBuffer xml) {
		if (!tagName.startsWith("image/") && !tagName.toLowerCase().startsWith("textinput/")) {
			xml.append("<" + tagName);
			writeAttributes(xml);
			
			if (hasContent()) {
				// With text, the > is followed directly by the text. With only children, a line
				// break follows.
				xml.append((value.length() > 0) ? ">" : ">\r\n");			
			} else  {
				xml.append("/>\r\n");
			}
		}
	}
	
	public void writeAttributes(StringBuffer xml) {
		for (int i = 0; i < attributes.size(); i++) {
			XmlAttribute atrib = (XmlAttribute)attributes.elementAt(i);
			xml.append(" ");
			if (atrib.prefix.length() > 0) {
				xml.append(atrib.prefix + ":");
			}
			xml.append(atrib.localName + "=\"" + escapeXml(atrib.value, true) + "\"");
		}
	}
	
	public void writeCloseTag(StringBuffer xml) {
		if (!tagName.startsWith("image/") && !tagName.toLowerCase().startsWith("textinput/")) {
			if (hasContent()) {
				xml.append("</" + tagName + ">\r\n");
			}
		} 
	}
	
	public void writeBody(StringBuffer xml) {
		if (!tagName.startsWith("image/") && !tagName.toLowerCase().startsWith("textinput/")) {
			if (hasContent()) {
				// Text is escaped only at indent level 0. Children inherit the parent's level, so
				// a nonzero level writes all descendant text unescaped.
				xml.append((indentLevel == 0) ? escapeXml(value, false) : value);
				for (int i = 0; i < size(); i++) {
					getChild(i).setIndent(indentLevel);
					getChild(i).writeTo(xml);
				}
			} 
		}
	}
	
	public void setIndent(int value) {
		indentLevel = value;
	}
	
	/**
	 * Always escapes &, < and >, and escapes double quotes only when escapeQuotes is true, as for
	 * attribute values. Every other character passes through unchanged.
	 */
	private static String escapeXml(String value, boolean escapeQuotes) {
		StringBuffer rs = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
			case '<': rs.append("&lt;"); break;
			case '>': rs.append("&gt;"); break;
			case '"': 
				if (escapeQuotes) {
					rs.append("&quot;");
				} else {
					rs.append(c);
				}
				break;
			case '\n':
			case '\r':
			case ' ':
			case '\t': rs.append(c); break;
			case '&' : rs.append("&amp;"); break;
			default: rs.append(c);
			}
		}
		return rs.toString();
	}
	
	public void writeTo(StringBuffer xml) {		
		writeOpenTag(xml);
		writeBody(xml);
		writeCloseTag(xml);
		// Only edits made after this call set modified again.
		modified = false;
	}
	

	public void reset() {
		clear();
		attributes.clear();
		children.clear();
		// Only an element tagged item loses its tag on reset; other elements keep theirs.
		if (tagName.equals("item")) {
			tagName = "";
		}
		value = "";
		modified = false;
	}
	
	@Override
	public Object clone() {
		// Vector.clone copies the child list but not the children themselves, and the attribute
		// and children vectors stay shared with the original.
		return super.clone();
	}
}
