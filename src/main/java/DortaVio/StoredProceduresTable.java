/*
 * Lists stored procedures as result rows. execute gathers them from the schema named by the
 * connection's schema property, or from each schema the connection returns when that property is
 * empty. It sends one GET request for each collection in a schema. Each returned element reaches
 * handleRow, which tags it with the current collection and schema and buffers it. Once all
 * requests finish, the buffered procedures are written out as rows.
 */
package DortaVio;

import java.util.Vector;

public class StoredProceduresTable extends SqlTranslator implements Command, Operation {
	private static final String resourceType = "sprocs";
	private Vector<PropertyBag> procedures = new Vector<PropertyBag>();
	private String tableName;
	private String currentSchema;
	
	@Override
	public void execute(QueryContext2 context) throws SqlException {
		initialize(context);
		String schemaName  = connection.getProperty("schema");
		if (!StringUtils.isNullOrEmpty(schemaName)) {
			listRowsInSchema(context, schemaName);
		} else {
			try {
				// Any failure in this branch is rethrown as a SqlException with code 500 and the
				// original message.
				SchemaMetadata[] schemas = connection.getSchemas("");
				for (SchemaMetadata schemaInfo : schemas) {
					schemaName = schemaInfo.getName();
					listRowsInSchema(context, schemaName);
				}
			} catch (Exception e) {
				throw new SqlException("500", e.getMessage());
			}
		}
		
		for (PropertyBag sproc: procedures) {
			// The name joins the collection name and the procedure id with an underscore;
			// collection orders and id p1 give orders_p1.
			context.setColumn("ProcedureName", sproc.get("collName") + "_" + sproc.get("id"));
			context.setColumn("Description", sproc.get("body"));
			context.setColumn("BaseSchemaName", sproc.get("schemaName"));
			context.setColumn("BaseCatalogName", connection.getCatalog());
			context.setColumn("OTHER:SPRID", sproc.get("_rid"));
			context.setColumn("OTHER:SPCOL", sproc.get("collid"));
			context.addRow();
		}	
	}
	
	private void listRowsInSchema(QueryContext2 context, String schemaName) throws SqlException {
		PropertyBag conditions = context.newPropertyBag();
		conditions.set("schemaname", schemaName);
		CollectionTableProvider collectionsTable = new CollectionTableProvider();
		PropertyBag[] collectionList = context.queryTable(collectionsTable, conditions);
		initOpSettings(context);
		String dbRid = getSchemaRid(schemaName);
		for (PropertyBag collection: collectionList) {
			  // collRid, tableName and currentSchema must be set before the request, because
			  // handleRow reads them for every element the request returns.
			  initOpSettings(context);
			  collRid = collection.get("id");
			  this.tableName = collection.get("tablename");
			  this.currentSchema = schemaName;
			
			  /* Initialize request parameters */
			  properties.set("token", getAuthToken("GET",collRid.toLowerCase(), resourceType));
			  properties.set("x-ms-date", dateHeader);
			  properties.set("repeatelementxpath", "/json/StoredProcedures");
			  properties.set("requesttype", "GET");
			
			  /* Construct URL */
			  String sprocEndpointURL = accountEndpoint + "/dbs/" + dbRid + "/colls/" + collRid + "/sprocs";
			  properties.set("url", sprocEndpointURL);
			  
			 /* Make Request */
			 this.context.execute(new QueryPageHandler(), properties, this);
		}
	}

	@Override
	public String prepareQuery() {
		return null;
	}
	
	@Override
	public void handleRow(PropertyBag element) throws SqlException {
		/* Append collection rid for future reference */
		element.set("collid", collRid);
		element.set("collName", tableName);
		element.set("schemaName", currentSchema);
		procedures.add(element);
	}

}
