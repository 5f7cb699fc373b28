package DortaVio;

/**
 * Receives the events of {@link JsonStreamParser}: the start and end of the root, properties,
 * objects and arrays, and the raw values.
 */
public interface RowEventListener
{
	/** A value: the raw JSON text (strings with their quotes and escapes). */
	void onValue(String value);

	/** The start of the root (json), of a property (its name), of an object ({) or of an array ([). */
	void onBegin(String name);

	/** The end of a property (its name), of an object (}), of an array (]), or of an array item (""). */
	void onEnd(String name);

	/** Another event of the parser. */
	void onEvent(int kind, String text);

	void onComment(String text);

	void onEntity(String entity);

	/** The start of the document. */
	void onStart();

	/** The end of the document. */
	void onFinish();
}
