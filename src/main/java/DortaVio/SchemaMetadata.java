package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema of a catalog, with the attributes a provider keeps about it as name/value pairs
 * ("OTHER:SCHEMARID"...).
 */
public class SchemaMetadata {
	private final String catalog;
	private final String schema;
	private final List<String> attributes;

	public SchemaMetadata(String catalog, String schema, List<String> attributes) {
		this.catalog = catalog;
		this.schema = schema;
		this.attributes = attributes == null ? new ArrayList<String>() : attributes;
	}

	/** The same schema under another catalog and schema name. */
	public static SchemaMetadata withNames(SchemaMetadata source, String catalog, String schema) {
		return new SchemaMetadata(catalog, schema, new ArrayList<String>(source.attributes));
	}

	/** See {@link #withNames}. */
	public static SchemaMetadata qualify(SchemaMetadata source, String catalog, String schema) {
		return withNames(source, catalog, schema);
	}

	public String getCatalog() {
		return this.catalog;
	}

	public String getCatalogName() {
		return this.catalog;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getSchemaName() {
		return this.schema;
	}

	public String getName() {
		return this.schema;
	}

	/** The value of an attribute, matched without case, or null. */
	public String getProperty(String name) {
		for (int i = 0; i + 1 < this.attributes.size(); i += 2) {
			if (StringUtils.equalsIgnoreCase(this.attributes.get(i), name)) {
				return this.attributes.get(i + 1);
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.schema;
	}
}
