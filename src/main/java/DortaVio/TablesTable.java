package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * INFORMATION_SCHEMA.TABLES: one row per table or view of the databases (of the one the query
 * names, when it names one).
 */
class TablesTable extends SystemTableBase {

	TablesTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	/** The table types listed: all of them. */
	protected String[] tableTypes() {
		return null;
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
		for (SchemaEntry schema : selectedSchemas()) {
			TableMetadata[] tables = new TableMetadata[0];
			try {
				tables = schema.source.getTables(null, null, null, tableTypes());
			} catch (Exception ex) {
				if (errorHandler != null) {
					errorHandler.log(0, tableName, StringUtils.describe(ex));
				}
			}
			for (TableMetadata table : tables) {
				PropertyBag row = DocumentUtils.newResult();
				row.put("TABLE_CATALOG", "def");
				row.put("TABLE_SCHEMA", schema.name);
				row.put("TABLE_NAME", table.getTableName());
				row.put("TABLE_TYPE", "VIEW".equalsIgnoreCase(table.getTableType()) ? "VIEW" : "BASE TABLE");
				row.put("ENGINE", "InnoDB");
				row.put("TABLE_COMMENT", table.getRemarks() == null ? "" : table.getRemarks());
				row.put("VIEW_DEFINITION", "");
				row.put("CHECK_OPTION", "NONE");
				row.put("IS_UPDATABLE", "VIEW".equalsIgnoreCase(table.getTableType()) ? "NO" : "YES");
				rows.add(row);
			}
		}
		return new InMemoryResultSet(relation, rows, columns);
	}

	/** The databases of the catalog, or only the one the query names. */
	protected List<SchemaEntry> selectedSchemas() {
		if (schemaFilter == null) {
			return catalog.schemas;
		}
		List<SchemaEntry> list = new ArrayList<SchemaEntry>();
		SchemaEntry schema = catalog.findSchema(schemaFilter);
		if (schema != null) {
			list.add(schema);
		}
		return list;
	}
}
