package DortaVio;

import cdata.jdbc.cosmosdb.ISchemaDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema scripts of a connection read from the schema definitions an application gave it.
 */
public class SchemaDefinitionSource implements KeyValueSource {
	private final ISchemaDefinition definition;

	public SchemaDefinitionSource(ISchemaDefinition definition) {
		this.definition = definition;
	}

	@Override
	public List<String> listKeys() {
		List<String> names = definition.getTableNames();
		return names == null ? new ArrayList<String>() : names;
	}

	@Override
	public String lookupValue(String key) throws Exception {
		return definition.getTableSchema(key);
	}
}
