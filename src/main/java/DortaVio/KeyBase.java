package DortaVio;

/**
 * A key function group: a name and the fixed size of the keys it makes.
 */
class KeyBase extends MacroFunction {

	/** The name of the key group. */
	protected static final String KEY_TYPE = "KEY";

	private final String type;
	private final int size;

	protected KeyBase(String type, int size) {
		super(DEFAULT_MODE);
		this.type = type;
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	/** Makes a key of the fixed size from the text, padded with blanks or cut. */
	public String makeKey(String text) {
		StringBuilder sb = new StringBuilder(text == null ? "" : text);
		if (sb.length() > size)
			sb.setLength(size);
		while (sb.length() < size)
			sb.append(' ');
		return sb.toString();
	}
}
