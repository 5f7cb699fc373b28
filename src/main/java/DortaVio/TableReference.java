package DortaVio;

/**
 * A reference to a table of a schema: its catalog, schema and name.
 */
public class TableReference {
	private final String catalog;
	private final String schema;
	private final String name;

	public TableReference(String catalog, String schema, String name) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}
}
