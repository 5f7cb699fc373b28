package DortaVio;

/**
 * A character of a metadata name pattern: a '%' wildcard, or a character of the name (an escaped '%' is
 * a wildcard character written with the escape character).
 */
public class PatternToken {
	private final char value;
	private final boolean escaped;

	public PatternToken(char value, boolean escaped) {
		this.value = value;
		this.escaped = escaped;
	}

	public char getValue() {
		return value;
	}

	public boolean isWildcard() {
		return value == '%';
	}

	public boolean isEscaped() {
		return escaped;
	}
}
