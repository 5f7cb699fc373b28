package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a connection's user-defined views (UserDefinedViews) to its metadata: they are tables of type
 * VIEW in the schema "UserViews" (or UserViewsSchemaName), with the columns of their queries.
 */
public class ViewFilterExecutor extends BaseMetadataContext {
	/** The schema of the user-defined views unless UserViewsSchemaName names another. */
	public static final String DEFAULT_SCHEMA = "UserViews";

	private final Connection2 connection;
	private ViewSchemaProvider viewSchema;

	public ViewFilterExecutor(Connection2 connection, MetadataReader next) {
		super(connection, next);
		this.connection = connection;
	}

	public void setViewSchema(ViewSchemaProvider viewSchema) {
		this.viewSchema = viewSchema;
	}

	private String getViewSchemaName() {
		String name = connection.getProperty("UserViewsSchemaName");
		return StringUtils.isNullOrEmpty(name) ? DEFAULT_SCHEMA : name;
	}

	private String[] getViewNames() throws Exception {
		if (viewSchema == null || !viewSchema.isConnected()) {
			return new String[0];
		}
		String[] names = viewSchema.listSchemas(null);
		return names == null ? new String[0] : names;
	}

	/** True when the connection has user-defined views. */
	public boolean hasSchemas() throws Exception {
		return getViewNames().length > 0;
	}

	/** The schema of the user-defined views. */
	public SchemaMetadata[] getSchemas() throws Exception {
		return new SchemaMetadata[] { new SchemaMetadata(connection.getCatalogName(), getViewSchemaName(), null) };
	}

	@Override
	public SchemaMetadata[] getSchemas(String catalog) throws Exception {
		List<SchemaMetadata> result = new ArrayList<SchemaMetadata>();
		if (next != null) {
			SchemaMetadata[] schemas = next.getSchemas(catalog);
			if (schemas != null) {
				for (SchemaMetadata schema : schemas) {
					result.add(schema);
				}
			}
		}
		if (hasSchemas()) {
			result.add(new SchemaMetadata(catalog, getViewSchemaName(), null));
		}
		return result.toArray(new SchemaMetadata[result.size()]);
	}

	private boolean isViewSchema(String schema) {
		return schema == null || StringUtils.equalsIgnoreCase(schema, getViewSchemaName());
	}

	@Override
	public TableMetadata[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
		List<TableMetadata> result = new ArrayList<TableMetadata>();
		if (next != null && !StringUtils.equalsIgnoreCase(schema, getViewSchemaName())) {
			TableMetadata[] tables = next.getTables(catalog, schema, table, types);
			if (tables != null) {
				for (TableMetadata t : tables) {
					result.add(t);
				}
			}
		}
		boolean views = types == null || types.length == 0 || StringUtils.indexOf(types, "VIEW") > -1;
		if (views && isViewSchema(schema)) {
			for (String name : getViewNames()) {
				if (table == null || StringUtils.equalsIgnoreCase(table, name)) {
					result.add(new TableMetadata(catalog, getViewSchemaName(), name, "VIEW", null, null, false, null));
				}
			}
		}
		return result.toArray(new TableMetadata[result.size()]);
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		if (table != null && isViewSchema(schema) && StringUtils.indexOf(getViewNames(), table) > -1) {
			return viewSchema.listTables(catalog, getViewSchemaName(), table);
		}
		return super.getColumns(catalog, schema, table);
	}
}
