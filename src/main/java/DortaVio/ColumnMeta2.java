package DortaVio;

/**
 * A column definition as a DDL statement or a column rule writes it: the name, the type name and
 * its size parts as text, and its flags.
 */
public class ColumnMeta2 {
	/** The name of the column. */
	public String name;
	/** The name of the column a rule applies to. */
	public String columnName;
	/** The type name as written (VARCHAR, INT...). */
	public String typeName;
	/** The type a rule gives the column. */
	public String dataType;
	public String size;
	public String length;
	public String precision;
	public String scale;
	public boolean nullable = true;
	/** Whether the column is kept (cached, replicated). */
	public boolean included;
	/** Whether the type takes a length or precision. */
	public boolean parameterizable;
	/** Whether the column is part of the primary key of the table it defines. */
	public boolean primaryKey;

	public ColumnMeta2() {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.name == null ? this.columnName : this.name);
		if (this.typeName != null) {
			sb.append(' ').append(this.typeName);
			String first = this.length != null ? this.length : this.size != null ? this.size : this.precision;
			if (first != null) {
				sb.append('(').append(first);
				if (this.scale != null) {
					sb.append(',').append(this.scale);
				}
				sb.append(')');
			}
		}
		return sb.toString();
	}
}
