package DortaVio;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A cursor over the elements of an XML document: it moves to a child element by name ("Name" or
 * "Name[n]", n from 1) or back to the parent (".."), and reads the attributes of the current element.
 */
public class XmlNavigator {
	private Element current;

	public XmlNavigator(Element element) {
		this.current = element;
	}

	/** A navigator on the root element of an XML text. */
	public static XmlNavigator parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setExpandEntityReferences(false);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return new XmlNavigator(document.getDocumentElement());
	}

	public Element getElement() {
		return current;
	}

	/** The value of an attribute of the current element, or "" when it has none. */
	public String getAttribute(String name) {
		return current.hasAttribute(name) ? current.getAttribute(name) : "";
	}

	/** Moves to a child element ("Name" or "Name[n]"); false, without moving, when there is none. */
	public boolean moveTo(String path) {
		String name = path;
		int index = 1;
		int bracket = path.indexOf('[');
		if (bracket > 0 && path.endsWith("]")) {
			name = path.substring(0, bracket);
			index = Integer.parseInt(path.substring(bracket + 1, path.length() - 1).trim());
		}
		int seen = 0;
		for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && localName((Element) child).equals(name) && ++seen == index) {
				current = (Element) child;
				return true;
			}
		}
		return false;
	}

	/** Moves along a path: ".." goes to the parent, other parts as {@link #moveTo(String)}. */
	public boolean navigate(String path) {
		Element start = current;
		for (String part : path.split("/")) {
			if (part.length() == 0 || ".".equals(part)) {
				continue;
			}
			if ("..".equals(part)) {
				Node parent = current.getParentNode();
				if (!(parent instanceof Element)) {
					current = start;
					return false;
				}
				current = (Element) parent;
			} else if (!moveTo(part)) {
				current = start;
				return false;
			}
		}
		return true;
	}

	private static String localName(Element element) {
		String name = element.getTagName();
		int colon = name.indexOf(':');
		return colon >= 0 ? name.substring(colon + 1) : name;
	}
}
