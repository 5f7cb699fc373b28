package DortaVio;

/**
 * The name of a system table a query reads (catalog, schema and table), as the engine hands it to
 * the table that answers it.
 */
public class TableDef {
	private final String catalog;
	private final String schema;
	private final String name;

	public TableDef(String name) {
		this(null, null, name);
	}

	public TableDef(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
