package DortaVio;

import java.util.ArrayList;

/**
 * Lists the databases of the Cosmos DB account as schemas (the sys_schemas table): their name
 * and resource id.
 */
public class SchemasTable extends SqlTranslator implements Command, Operation {
	private static final String DATABASES_PATH = "dbs";
	private final ArrayList<PropertyBag> databases = new ArrayList<PropertyBag>();

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		initialize(context);
		initOpSettings(context);
		properties.set("token", getAuthToken("GET", "", DATABASES_PATH));
		properties.set("x-ms-date", dateHeader);
		properties.set("repeatelementxpath", "/json/Databases");
		properties.set("requesttype", "GET");
		properties.set("url", accountEndpoint + "/" + DATABASES_PATH);
		context.execute(new QueryPageHandler(), properties, this);

		String schemaName = context.getParameter("schemaname");
		for (PropertyBag db : databases) {
			String name = db.get("id");
			if (!StringUtils.isNullOrEmpty(schemaName) && !StringUtils.equalsIgnoreCase(schemaName, name)) {
				continue;
			}
			context.setValue("SchemaName", name);
			context.setValue("CatalogName", connection.getCatalogName());
			context.setValue("Rid", db.get("_rid"));
			context.setValue(SqlTranslator.schemaRidKey, db.get("_rid"));
			context.addRow();
		}
	}

	/** Keeps a database read from the response. */
	@Override
	public void handleRow(PropertyBag db) {
		databases.add(db);
	}
}
