package DortaVio;

/**
 * The default shape of a JDBC type in a data source: its code, column size, precision and scale.
 */
public class TypeDescriptor {
	/** The JDBC type code. */
	public int type;
	/** The JDBC type code (same as {@link #type}). */
	public int dataType;
	public int columnSize;
	/** The length of values (same as {@link #columnSize}). */
	public int length;
	public int precision;
	public int scale;

	public TypeDescriptor(int type, int columnSize, int precision, int scale) {
		this.type = type;
		this.dataType = type;
		this.columnSize = columnSize;
		this.length = columnSize;
		this.precision = precision;
		this.scale = scale;
	}
}
