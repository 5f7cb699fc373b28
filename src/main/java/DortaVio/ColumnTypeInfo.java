package DortaVio;

/**
 * The type of a computed column: its JDBC type, size, precision and scale.
 */
public class ColumnTypeInfo {
	public int dataType;
	public int columnSize;
	public int precision;
	public int scale;

	public ColumnTypeInfo(int dataType, int columnSize, int precision, int scale) {
		this.dataType = dataType;
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
	}
}
