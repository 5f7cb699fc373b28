package DortaVio;

/**
 * Denotes a simple column attribute.
 * 
 */
public final class AliasedValue extends ColumnRef {
	private final ColumnSpec source;
	private String text;
	
	/**
	 * This is a NAME : VALUE quoted item.
	 * @param name
	 * @param text
	 */
	public AliasedValue(String name, ColumnSpec text) {
		// The name serves as both name and alias, and matchesName compares against the alias.
		super(name, name);
		this.source = text;
		// Reads the source name once, so a source passed here must not be null; text is assigned
		// only here.
		this.text = this.source.getName();
	}
	
	// ============================================================
	// METADATA
	// ============================================================
	public String getText() {
		return this.text;
	}
	
	/** Not NULL - this is the `source column` for this attribute. */
	@Override
	public AbstractSignatureNode getSource() {
		return this.source;
	}
	
	// ============================================================
	// EXTRA METHODS
	// ============================================================

	@Override
	public boolean matchesName(String name) {
		// Null or empty names never match; any other name matches the alias only, ignoring case.
		if (StringUtils.isEmpty(name)) {
			return false;
		}

		// Full name match,
		return name.equalsIgnoreCase(this.getAlias());
	}
	
	// ============================================================
	// EXTRA METHODS
	// ============================================================
	
	@Override
	public Object clone() {
		// The copy shares the same source instance, and copyFrom then brings over the rest of this
		// node's state.
		AliasedValue dst = new AliasedValue(this.name(), this.source);
		dst.copyFrom(this);
		return dst;
	}
	
	// ============================================================
	// CREATE METHODS
	// ============================================================
	
	@Override
	public boolean hasSource() {
		return this.source != null;
	}
	
	@Override
	public Range getRange() {
		if (this.source != null) {
			return this.source.getRange();
		}
		return Range.empty();
	}
	
	@Override
	public boolean hasName() {
		return this.name() != null;
	}
}
