package DortaVio;

/**
 * A token of a list read by {@link Tokenizer}: its text and, for a "key=value" token, its key and value
 * (without the quotes of a quoted value).
 */
public class TokenValue {
	/** The token as written (trimmed when the tokenizer trims). */
	public final String text;
	/** The key of a "key=value" token; the text otherwise. */
	public final String key;
	/** The value of a "key=value" token; null otherwise. */
	public final String value;

	public TokenValue(String text, String key, String value) {
		this.text = text;
		this.key = key;
		this.value = value;
	}
}
