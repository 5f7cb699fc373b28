package DortaVio;

import java.util.ArrayList;

/**
 * Lists the collections of a CosmosDB database as tables.
 * 
 *
 */
public class CollectionTableProvider extends SqlTranslator implements Command, Operation {
	private static final String COLLECTIONS_PATH = "colls";
	private ArrayList<PropertyBag> collections; // Extracted collections from the document store.

	/**
	 * Constructor.
	 */
	public CollectionTableProvider() {
		collections = new ArrayList<PropertyBag>();
	}

	/**
	 * Fills the collection table with metadata regarding collections.
	 * 
	 * @param metaPool A metadata pool for this instance.
	 * @throws SqlException if an error occurs.
	 */
	@Override
	public void execute(QueryContext2 metaPool) throws SqlException {
		// Adds no rows unless the requested types include TABLE.
		if (ColumnCatalog.includesType(metaPool, "TABLE")) {
			initialize(metaPool);
			String schemaName = context.getParameter("schemaname");
			SchemaMetadata schema = ColumnCatalog.findSchema(metaPool, connection.getCatalog(), schemaName);
			// This check comes before the null check, so UserViews returns empty even when no such
			// schema exists.
			if (StringUtils.equalsIgnoreCase(schemaName, "UserViews")) {
				return; // No collections in the User Views schema.
			}
			if (null == schema) {
				throw ErrorFactory2.create("500", "Schema '{0}' does not exist.", new Object[] { schemaName });
			}
			// The schema RID is lower-cased for the auth token but used unchanged in the URL.
			String schemaRid = schema.getProperty("OTHER:SCHEMARID");
			initOpSettings(metaPool);
			properties.set("token", getAuthToken("GET", schemaRid.toLowerCase(), COLLECTIONS_PATH));
			properties.set("x-ms-date", dateHeader);
			properties.set("repeatelementxpath", "/json/DocumentCollections");
			properties.set("requesttype", "GET");
			properties.set("url", accountEndpoint + "/dbs/" + schemaRid + "/colls");
			QueryPageHandler helper = new QueryPageHandler();
			// handleRow collects each returned collection into the list that the loop below turns
			// into rows.
			context.execute(helper, this.properties, this);
			for (PropertyBag item : collections) {
				context.setValue("Id", item.get("_rid"));
				context.setValue("TableName", item.get("id"));
				context.setValue("BaseCatalogName", connection.getCatalog());
				context.setValue("BaseSchemaName", schemaName);
				context.setValue("TableType", "TABLE");
				context.setValue("OTHER:DBRID", schemaRid);
				context.setValue("OTHER:PARTITIONPATH", item.get("partitionKey.paths"));
				context.addRow();
			}
		}
	}

	/**
	 * Adds a collection to the list.
	 * 
	 * @param e Property bag describing a collection.
	 */
	@Override
	public void handleRow(PropertyBag e) {
		collections.add(e);
	}

	@Override
	public String prepareQuery() {
		return null;
	}

}
