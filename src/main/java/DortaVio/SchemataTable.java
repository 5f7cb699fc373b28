package DortaVio;

import java.util.ArrayList;

/**
 * INFORMATION_SCHEMA.SCHEMATA: one row per database of the server.
 */
final class SchemataTable extends SystemTableBase {

	SchemataTable(Relation relation, SchemaCatalog catalog, ColumnMeta[] columns) {
		super(relation, catalog, columns);
	}

	@Override
	public ResultSetWrapper createReader() throws Exception {
		ArrayList<PropertyBag> rows = new ArrayList<PropertyBag>();
		for (SchemaEntry schema : catalog.schemas) {
			PropertyBag row = DocumentUtils.newResult();
			row.put("CATALOG_NAME", "def");
			row.put("SCHEMA_NAME", schema.name);
			row.put("DEFAULT_CHARACTER_SET_NAME", "utf8");
			row.put("DEFAULT_COLLATION_NAME", "utf8_general_ci");
			row.put("SQL_PATH", null);
			rows.add(row);
		}
		return new InMemoryResultSet(relation, rows, columns);
	}
}
