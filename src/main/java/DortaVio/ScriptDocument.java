package DortaVio;

/**
 * A schema script loaded for its metadata: the information block of the script (its columns and
 * attributes) and the tree of its parsed elements.
 */
public class ScriptDocument {
	/** The root of the parsed elements of the script, or null. */
	public final ParserContext root;

	private final ItemEntry info;

	public ScriptDocument(ItemEntry info, ParserContext root) {
		this.info = info;
		this.root = root;
	}

	/** The information block of the script, or null when it has none. */
	public ItemEntry getInfo() {
		return info;
	}
}
