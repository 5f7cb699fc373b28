package DortaVio;

import java.sql.Types;

/**
 * A column of a system table: its name, position, type and size, and for the columns that a connection
 * adds to a system table (CustomizedSysTableOrViewColumns, "name=value") the value it holds.
 */
public class ColumnDef {
	public final String name;
	public final int index;
	public final int typeCode;
	public final int size;
	/** The value of an added column, the same on every row; null for the columns of the table. */
	public final String value;

	public ColumnDef(String name, int index) {
		this(name, index, Types.VARCHAR, 255);
	}

	public ColumnDef(String name, int index, int type, int size) {
		this.name = name;
		this.index = index;
		this.typeCode = type;
		this.size = size;
		this.value = null;
	}

	/** An added column of a text value. */
	public ColumnDef(String name, String value) {
		this.name = name;
		this.index = -1;
		this.typeCode = Types.VARCHAR;
		this.size = 2000;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	/** The column description of this column at a position of a system table. */
	public ColumnInfo2 toColumn(int columnIndex, String tableName) {
		return new ColumnMeta(columnIndex, "Acme", "CosmosDB", tableName, tableName, name, name, typeCode, 0, size, size, 0,
				false, false, false, true, true, false, false, null, null, null);
	}
}
