package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement that creates a cache table: "CREATE TABLE [t] ([c] TYPE(size), ...)", written from the
 * definitions of its columns.
 */
class CreateTableVisitor extends JoinVisitable {
	private final List<ColumnMeta2> definitions = new ArrayList<ColumnMeta2>();

	public CreateTableVisitor(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.CREATE;
	}

	/** Sets the definitions of the columns (name, type name, size). */
	@Override
	@SuppressWarnings({ "rawtypes" })
	public void setColumns(ColumnList columns) {
		definitions.clear();
		for (Object item : columns) {
			definitions.add((ColumnMeta2) item);
		}
	}

	public List<ColumnMeta2> getDefinitions() {
		return definitions;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableSql(tableRef)).append(" (");
		for (int i = 0; i < definitions.size(); i++) {
			ColumnMeta2 column = definitions.get(i);
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(Column.quote(column.name)).append(' ')
					.append(StringUtils.isNullOrEmpty(column.typeName) ? "VARCHAR" : column.typeName);
			if (!StringUtils.isNullOrEmpty(column.size) && !"0".equals(column.size)) {
				sb.append('(').append(column.size).append(')');
			}
		}
		return sb.append(')').toString();
	}
}
