package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The databases the information schema describes.
 */
class SchemaCatalog {
	final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();

	/** The database of the given name (case-insensitive), or null. */
	SchemaEntry findSchema(String name) {
		for (SchemaEntry schema : schemas) {
			if (schema.name.equalsIgnoreCase(name)) {
				return schema;
			}
		}
		return null;
	}
}
