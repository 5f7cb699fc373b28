package DortaVio;

/**
 * The indexes of the connection's tables (the sys_indexes table, op <code>coreListIndexes</code>):
 * one item per column of an index, for the table of the TableName input (every table when it is empty).
 */
public class ListIndexesOperation implements Command {

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		Connection2 connection = (Connection2) context.getAttribute("connection");
		String table = context.getInput("TableName");
		IndexMetadata[] indexes;
		try {
			indexes = connection.listIndexes(null, null, StringUtils.isNullOrEmpty(table) ? null : table);
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("ListIndexes", e.getMessage(), e);
		}
		for (IndexMetadata index : indexes) {
			context.setValue("IndexName", index.getIndexName());
			context.setValue("ColumnName", index.getColumnName());
			context.setValue("CatalogName", index.getCatalog());
			context.setValue("SchemaName", index.getSchema());
			context.setValue("TableName", index.getTableName());
			context.setValue("IsUnique", String.valueOf(index.isUnique()));
			context.setValue("IsPrimary", String.valueOf(index.isPrimaryKey()));
			context.setValue("Type", String.valueOf(index.getType()));
			context.setValue("SortOrder", index.getSortOrder());
			context.setValue("Ordinal_Position", String.valueOf(index.getOrdinal()));
			context.addRow();
		}
	}
}
