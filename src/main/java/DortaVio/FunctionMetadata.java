package DortaVio;

/**
 * A function of a schema (DatabaseMetaData.getFunctions): its catalog, schema, name and description.
 */
public class FunctionMetadata {
	private final String catalog;
	private final String schema;
	private final String name;
	private final String description;

	public FunctionMetadata(String catalog, String schema, String name, String description) {
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.description = description;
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

	public String getDescription() {
		return description;
	}
}
