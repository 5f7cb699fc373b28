package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * An ALTER TABLE statement with its operations (add, drop, rename or alter columns); its text is
 * the engine's SQL, which {@link ExpressionFormatter} writes in the dialect of a cache database.
 */
public class AlterTableStatement {
	private final DialectSupport dialect;
	private final boolean ifExists;
	private TableRef2 table;
	private final List<Object> operations = new ArrayList<Object>();

	public AlterTableStatement(DialectSupport dialect) {
		this.dialect = dialect;
		this.ifExists = false;
	}

	/**
	 * @param ifExists whether the statement is written with IF EXISTS
	 * @param operation the first operation
	 */
	public AlterTableStatement(boolean ifExists, Object operation) {
		this.dialect = null;
		this.ifExists = ifExists;
		operations.add(operation);
	}

	public DialectSupport getDialect() {
		return dialect;
	}

	public TableRef2 getTable() {
		return table;
	}

	public void setTable(TableRef2 table) {
		this.table = table;
	}

	/** Adds an operation: an add, drop or rename column operation, or an ALTER COLUMN statement. */
	public void addOperation(Object operation) {
		operations.add(operation);
	}

	public List<Object> getOperations() {
		return operations;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ALTER TABLE ");
		if (ifExists) {
			sb.append("IF EXISTS ");
		}
		sb.append(CreateTableStatement.tableSql(table));
		for (int i = 0; i < operations.size(); i++) {
			sb.append(i == 0 ? " " : ", ").append(operations.get(i));
		}
		return sb.toString();
	}
}
