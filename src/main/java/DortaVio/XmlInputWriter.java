package DortaVio;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Writes the XML body of a web request into the input item of a request: each element under the
 * root that holds text becomes an input of its (local) name; an element repeated gives the input
 * several values; an element with child elements gives the inputs of its children.
 */
public class XmlInputWriter
{
	/**
	 * Reads the XML body of the request into the input item.
	 * @param rctx the request
	 * @param request the web request
	 * @param ignore whether a body that is empty or no XML is passed over (else it is an error)
	 */
	public void writeMetadata(RequestContext rctx, RequestAccess request, boolean ignore) throws SqlException
	{
		String body;
		try
		{
			body = request.getBody();
		}
		catch (IOException e)
		{
			if (ignore)
				return;
			throw new SqlException("rsb:XmlInput", "The request body could not be read: " + e.getMessage(), e);
		}
		if (StringUtils.isNullOrEmpty(body) || body.trim().length() == 0)
		{
			if (ignore)
				return;
			throw new SqlException("rsb:XmlInput", "The request has no XML body.");
		}
		Element root;
		try
		{
			root = parseXml(body);
		}
		catch (SqlException e)
		{
			if (ignore)
				return;
			throw e;
		}
		addElements(rctx.getItem(ServiceContext.INPUT_ITEM), root);
	}

	/** Parses an XML text (without its DTD and external entities) and returns its root element. */
	static Element parseXml(String xml) throws SqlException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:XmlInput", "The request body is not well-formed XML: " + e.getMessage(), e);
		}
	}

	/** The name of an element without its prefix. */
	static String localName(Element element)
	{
		String name = element.getLocalName();
		return name != null ? name : element.getTagName();
	}

	/** The first child element of that local name (any name for null), or null. */
	static Element firstChild(Element parent, String name)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(localName((Element)n))))
				return (Element)n;
		return null;
	}

	/** Adds the child elements of an element to the input item (see the class). */
	static void addElements(ParameterSet input, Element parent)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof Element))
				continue;
			Element element = (Element)n;
			if (firstChild(element, null) != null)
				addElements(input, element);
			else
				input.add(localName(element), element.getTextContent());
		}
	}
}
