package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The query that reads the rows of a cache table that match values given as parameters:
 * "SELECT * FROM [t] WHERE [c0] = @p0 AND [c1] = @p1 ...".
 */
class SelectByParamsVisitor extends JoinVisitable {
	private final List<Column> conditions = new ArrayList<Column>();

	public SelectByParamsVisitor(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.SELECT;
	}

	/** Sets the conditions: columns whose values are the parameters they are compared with. */
	@SuppressWarnings({ "rawtypes" })
	public void setConditions(ColumnList columns) {
		conditions.clear();
		for (Object item : columns) {
			conditions.add((Column) item);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("SELECT * FROM ").append(tableSql(tableRef));
		for (int i = 0; i < conditions.size(); i++) {
			Column column = conditions.get(i);
			sb.append(i == 0 ? " WHERE " : " AND ");
			sb.append(Column.quote(column.getName())).append(" = ").append(Column.sqlOf(column.getValue()));
		}
		return sb.toString();
	}
}
