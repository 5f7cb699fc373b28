package DortaVio;

/**
 * How a value is written into a JSON document by {@link JsonBuilder} (the same codes as the value
 * types of {@link JsonElement}): an object or an array written as given, a number, raw text, a
 * quoted string, a boolean or null.
 */
public final class JsonType {
	public static final int OBJECT = 0;
	public static final int ARRAY = 1;
	public static final int NUMBER = 2;
	public static final int PLAIN = 3;
	public static final int STRING = 4;
	public static final int BOOLEAN = 5;
	public static final int NULL = 6;

	private JsonType() {
	}
}
