package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of schemas that finds a schema by its catalog and name (without case).
 */
public class SchemaList {
	private final List<SchemaMetadata> schemas = new ArrayList<SchemaMetadata>();

	public SchemaList(SchemaMetadata[] schemas) {
		if (schemas != null) {
			for (SchemaMetadata schema : schemas) {
				this.schemas.add(schema);
			}
		}
	}

	/** The position of the schema of a catalog and name, or -1. */
	public int indexOf(String catalog, String schema) {
		for (int i = 0; i < schemas.size(); i++) {
			SchemaMetadata s = schemas.get(i);
			if (StringUtils.equalsIgnoreCase(s.getCatalog(), catalog) && StringUtils.equalsIgnoreCase(s.getSchema(), schema)) {
				return i;
			}
		}
		return -1;
	}

	public void add(SchemaMetadata schema) {
		schemas.add(schema);
	}

	public int size() {
		return schemas.size();
	}

	public SchemaMetadata[] toArray() {
		return schemas.toArray(new SchemaMetadata[schemas.size()]);
	}
}
