package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The table the last statement of a connection wrote to, with the rows that statement generated
 * (the keys of inserted rows), which the statement's getGeneratedKeys reads.
 */
public class TableRef {
	private final Connection2 connection;
	private TableName tableName;
	private final List<ResultRow> generatedRows = new ArrayList<ResultRow>();

	public TableRef(Connection2 connection) {
		this.connection = connection;
	}

	public Connection2 getConnection() {
		return this.connection;
	}

	public TableName getTableName() {
		return this.tableName;
	}

	/** The name of the table, or null when no statement wrote to one. */
	public String getName() {
		return this.tableName == null ? null : this.tableName.getName();
	}

	/** Starts a new statement's table and generated rows. */
	public void setTable(TableName tableName) {
		this.tableName = tableName;
		this.generatedRows.clear();
	}

	public void addGeneratedRow(ResultRow row) {
		this.generatedRows.add(row);
	}

	public List<ResultRow> getGeneratedRows() {
		return this.generatedRows;
	}

	public void clear() {
		this.tableName = null;
		this.generatedRows.clear();
	}
}
