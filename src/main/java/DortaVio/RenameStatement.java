package DortaVio;

/**
 * ALTER TABLE old RENAME TO new: renames a table of a cache database.
 */
public class RenameStatement {
	private final DialectSupport dialect;
	private TableRef2 oldTable;
	private NewTableClause newTable;

	public RenameStatement(DialectSupport dialect) {
		this.dialect = dialect;
	}

	public DialectSupport getDialect() {
		return dialect;
	}

	public TableRef2 getOldTable() {
		return oldTable;
	}

	public void setOldTable(TableRef2 oldTable) {
		this.oldTable = oldTable;
	}

	public NewTableClause getNewTable() {
		return newTable;
	}

	public void setNewTable(NewTableClause newTable) {
		this.newTable = newTable;
	}

	@Override
	public String toString() {
		return "ALTER TABLE " + CreateTableStatement.tableSql(oldTable) + " RENAME TO " + newTable;
	}
}
