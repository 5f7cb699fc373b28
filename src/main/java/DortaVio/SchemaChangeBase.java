package DortaVio;

/**
 * An operation of ALTER TABLE: its kind, the columns it applies to, and
 * its options.
 */
public abstract class SchemaChangeBase implements Node, Cloneable {

	private final SchemaChangeType type;
	private final ColumnList<ColumnMeta2> columns;
	private final boolean ifExists;
	private final boolean cascade;
	private final boolean restrict;

	protected SchemaChangeBase(SchemaChangeType type, ColumnList<ColumnMeta2> columns, boolean ifExists,
			boolean cascade, boolean restrict) {
		this.type = type;
		this.columns = columns;
		this.ifExists = ifExists;
		this.cascade = cascade;
		this.restrict = restrict;
	}

	public SchemaChangeType getType() {
		return type;
	}

	public ColumnList<ColumnMeta2> getColumns() {
		return columns;
	}

	public boolean isIfExists() {
		return ifExists;
	}

	public boolean isCascade() {
		return cascade;
	}

	public boolean isRestrict() {
		return restrict;
	}

	/** The operation shares its column definitions with its copy. */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
