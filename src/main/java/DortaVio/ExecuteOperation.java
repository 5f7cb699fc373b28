package DortaVio;

/**
 * Runs the document operations of the stored scripts (cosmosdbadoExecuteOperation): AddDocument
 * inserts a whole JSON document into a collection (inputs Database, Table, PartitionKey and
 * Document) and outputs Success.
 */
public class ExecuteOperation extends SqlTranslator implements Command {
	private static final String DOCUMENTS_PATH = "docs";

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		initialize(context);
		String operation = context.getInput("OperationName");
		if (!StringUtils.equalsIgnoreCase(operation, "AddDocument")) {
			throw ErrorFactory2.create("500", "The operation {0} is not supported.", new Object[] {operation});
		}
		String database = context.getInput("Database");
		String table = context.getInput("Table");
		String partitionKey = context.getInput("PartitionKey");
		String document = context.getInput("Document");
		if (StringUtils.isNullOrEmpty(database) || StringUtils.isNullOrEmpty(table) || StringUtils.isNullOrEmpty(document)) {
			throw ErrorFactory2.create("500", "The inputs Database, Table and Document are required.", new Object[0]);
		}

		// the collection is addressed by its resource ids when they are known, else by its names
		String dbRid = getSchemaRid(database);
		TableInfo collection = ColumnCatalog.lookup(connection, null, database, table, false, false);
		String collectionRid = collection.property("id");
		String resourceLink;
		String url;
		if (StringUtils.isNullOrEmpty(collectionRid)) {
			resourceLink = "dbs/" + database + "/colls/" + table;
			url = accountEndpoint + "/" + resourceLink + "/" + DOCUMENTS_PATH;
		} else {
			resourceLink = collectionRid.toLowerCase();
			url = accountEndpoint + "/dbs/" + dbRid + "/colls/" + collectionRid + "/" + DOCUMENTS_PATH;
		}

		initOpSettings(context);
		properties.set("token", getAuthToken("POST", resourceLink, DOCUMENTS_PATH));
		properties.set("x-ms-date", dateHeader);
		properties.set("requesttype", "POST");
		properties.set("postdata", document);
		properties.set("repeatelementxpath", "/json");
		if (!StringUtils.isNullOrEmpty(partitionKey)) {
			properties.set("partitionkey", partitionKey.startsWith("[") ? partitionKey : "[\"" + partitionKey + "\"]");
		}
		properties.set("url", url);
		context.execute(new QueryPageHandler(), properties);

		context.setValue("Success", "true");
		context.addRow();
	}
}
