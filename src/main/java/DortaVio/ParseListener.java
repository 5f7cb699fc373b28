package DortaVio;

/**
 * Receives the events of the streaming XML parser ({@link XmlParser}) in the form row readers
 * use them. A listener overrides the events it needs; the others are ignored.
 */
public interface ParseListener
{
	/** Text of the current element. */
	default void characters(String data)
	{
	}

	/** The start of an element; hasValue is false for an empty element (&lt;a/&gt;). */
	default void startElement(String namespace, String localName, String qualifiedName, boolean hasValue)
	{
	}

	/** The end of an element; missingClosingTag is true for an empty element (&lt;a/&gt;). */
	default void endElement(String namespace, String localName, String qualifiedName, boolean missingClosingTag)
	{
	}

	/** A CDATA section. */
	default void appendData(String namespace, String content)
	{
	}

	default void processingInstruction(String value)
	{
	}

	default void entityEvent(int kind, String value)
	{
	}

	default void attributeEvent(String value, String[] params)
	{
	}

	default void commentEvent(String value)
	{
	}

	default void startDocumentEvent(String value)
	{
	}

	default void endDocumentEvent(String value)
	{
	}

	default void skippedEntityEvent(String name, String value)
	{
	}

	default void warningEvent(String value)
	{
	}
}
