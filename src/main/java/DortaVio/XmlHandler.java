package DortaVio;

/**
 * Receives the events of the JSON and XML parsers ({@link JsonParser}, {@link XmlParser}).
 * JSON documents are reported as elements too: the root is the element <code>json</code>,
 * properties are elements named after them, and (with brackets reported) <code>{</code> and
 * <code>[</code> are elements of their own. A handler overrides the events it needs; the
 * others are ignored.
 */
public interface XmlHandler
{
	// ---------------------------------------------------------------- JSON structure

	/** A value: the raw JSON text (strings with their quotes and escapes). */
	default void onValue(String value)
	{
	}

	/** The start of the root (json), of a property (its name), of an object ({) or of an array ([). */
	default void onStartContainer(String name)
	{
	}

	/** The end of a property (its name), of an object (}), of an array (]), or of an array item (""). */
	default void onEndContainer(String name)
	{
	}

	default void onIndexedName(int index, String name)
	{
	}

	default void onInstruction(String text)
	{
	}

	default void onDocumentStart()
	{
	}

	default void onDocumentEnd()
	{
	}

	// ---------------------------------------------------------------- elements

	default void onStartElement(String element)
	{
	}

	default void onStartElement(String namespace, String localName, String qualifiedName, boolean isBracket)
	{
	}

	default void onEndElement(String element)
	{
	}

	default void onEndElement(String namespace, String localName, String qualifiedName, boolean isBracket)
	{
	}

	default void onCharacters(String text)
	{
	}

	default void onComment(String text)
	{
	}

	default void onDocType(String text)
	{
	}

	default void onError(int code, String text)
	{
	}

	default void onMeta(String text, String[] attributes)
	{
	}

	default void onProcessingInstruction(String text)
	{
	}

	default void onIgnorableWhitespace(String text)
	{
	}

	default void onSpecialSection(String text)
	{
	}

	default void onStartPrefixMapping(String prefix, String uri)
	{
	}

	default void onEndPrefixMapping(String prefix, String uri)
	{
	}

	default void onStartDocument()
	{
	}

	default void onEndDocument()
	{
	}

	default void onWarning(String text)
	{
	}
}
