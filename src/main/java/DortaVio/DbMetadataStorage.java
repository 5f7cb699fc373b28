package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The metadata of a connection kept in its cache database (CacheMetadata=true): catalogs, schemas,
 * tables, columns, indexes, procedures and procedure parameters, each kind in a table of the cache whose
 * name starts with the SchemaCachePrefix. What is kept outlives the connection and serves every
 * connection to the same cache; a kind with no rows is not cached (null), so the source is asked.
 */
class DbMetadataStorage extends AbstractMetadataReader {
	private static final Hashtable<String, Object> locks = new Hashtable<String, Object>();

	private final Connection2 settings;
	private final String prefix;
	private CacheFlags flags;
	private MetadataReader cache;

	public DbMetadataStorage(DateRangeContext connection, String prefix) {
		super(connection);
		this.settings = (Connection2) connection;
		this.prefix = prefix == null ? "" : prefix;
	}

	/** The kinds of metadata the connection caches: only those are stored. */
	public void setListener(CacheFlags flags) {
		this.flags = flags;
	}

	@Override
	public void connect() throws Exception {
		if (this.cache == null) {
			this.cache = this.settings.getCacheContext(false);
		}
		if (!this.cache.isOpen()) {
			this.cache.open();
		}
	}

	@Override
	public void disconnect() throws Exception {
		if (this.cache != null) {
			this.cache.close();
			this.cache = null;
		}
	}

	/** Reads are safe while another connection writes, and what is kept survives the connection. */
	@Override
	public long getTimestamp() {
		return CacheCapabilities.CONCURRENT_READ | CacheCapabilities.PERSISTENT;
	}

	/** Forgets what an object changed: a whole catalog or schema, or the columns, indexes or parameters of one. */
	@Override
	public void addObject(String catalog, String schema, String table, String objectType, String subType) throws Exception {
		if (ROOT.equals(objectType)) {
			for (String kind : new String[] { "catalogs", "schemas", "tables", "columns", "indexes", "procedures", "parameters" }) {
				delete(kind, null, null);
			}
		} else if (CATALOG.equals(objectType)) {
			delete("schemas", new String[] { "CatalogName" }, new String[] { catalog });
			delete("tables", new String[] { "CatalogName" }, new String[] { catalog });
			delete("procedures", new String[] { "CatalogName" }, new String[] { catalog });
		} else if (SCHEMA.equals(objectType)) {
			delete("tables", new String[] { "CatalogName", "SchemaName" }, new String[] { catalog, schema });
			delete("procedures", new String[] { "CatalogName", "SchemaName" }, new String[] { catalog, schema });
		} else if (TABLE.equals(objectType) || VIEW.equals(objectType)) {
			String[] names = new String[] { "CatalogName", "SchemaName", "TableName" };
			String[] values = new String[] { catalog, schema, table };
			if (COLUMNS.equals(subType) || "*".equals(subType)) {
				delete("columns", names, values);
			}
			if (INDEXES.equals(subType) || "*".equals(subType)) {
				delete("indexes", names, values);
			}
			if (PARAMETERS.equals(subType)) {
				delete("parameters", new String[] { "CatalogName", "SchemaName", "ProcedureName" }, values);
			}
		} else if (PROCEDURE.equals(objectType)) {
			delete("parameters", new String[] { "CatalogName", "SchemaName", "ProcedureName" },
					new String[] { catalog, schema, table });
		}
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		List<CatalogMetadata> rows = select("catalogs", new CatalogConverter(), null, null);
		return rows == null ? null : rows.toArray(new CatalogMetadata[rows.size()]);
	}

	@Override
	public void setCatalogs(CatalogMetadata[] catalogs) throws Exception {
		if (isStored(MetadataType.Catalogs)) {
			delete("catalogs", null, null);
			insert("catalogs", new CatalogConverter(), catalogs);
		}
	}

	/** The schemas of a catalog. */
	@Override
	public SchemaMetadata[] getTables(String catalog) throws Exception {
		List<SchemaMetadata> rows = select("schemas", new SchemaConverter(), new String[] { "CatalogName" },
				new String[] { catalog });
		return rows == null ? null : rows.toArray(new SchemaMetadata[rows.size()]);
	}

	@Override
	public void setTables(String catalog, SchemaMetadata[] schemas) throws Exception {
		if (isStored(MetadataType.Schemas)) {
			delete("schemas", new String[] { "CatalogName" }, new String[] { catalog });
			insert("schemas", new SchemaConverter(), schemas);
		}
	}

	/** The tables of a schema, of a name (all for null) and a type (all for null). */
	@Override
	public TableMetadata[] getProcedures(String catalog, String schema, String name, String table) throws Exception {
		List<TableMetadata> rows = select("tables", new TableRowConverter(),
				new String[] { "CatalogName", "SchemaName", "TableName", "TableType" },
				new String[] { catalog, schema, name, table });
		return rows == null ? null : rows.toArray(new TableMetadata[rows.size()]);
	}

	@Override
	public void setProcedures(String catalog, String schema, String table, String name, TableMetadata[] tables) throws Exception {
		if (isStored(MetadataType.Tables)) {
			delete("tables", new String[] { "CatalogName", "SchemaName", "TableName", "TableType" },
					new String[] { catalog, schema, table, name });
			insert("tables", new TableRowConverter(), tables);
		}
	}

	/** The procedures of a schema, of a name (all for null). */
	@Override
	public ProcedureMetadata[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
		List<ProcedureMetadata> rows = select("procedures", new ProcedureMetadataConverter(),
				new String[] { "CatalogName", "SchemaName", "ProcedureName" }, new String[] { catalog, schema, table });
		return rows == null ? null : rows.toArray(new ProcedureMetadata[rows.size()]);
	}

	@Override
	public void setPrimaryKeys(String catalog, String schema, String table, ProcedureMetadata[] procedures) throws Exception {
		if (isStored(MetadataType.Procedures)) {
			delete("procedures", new String[] { "CatalogName", "SchemaName", "ProcedureName" },
					new String[] { catalog, schema, table });
			insert("procedures", new ProcedureMetadataConverter(), procedures);
		}
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		List<ColumnInfo2> rows = select("columns", new ColumnRowConverter(),
				new String[] { "CatalogName", "SchemaName", "TableName" }, new String[] { catalog, schema, table });
		return rows == null ? null : rows.toArray(new ColumnInfo2[rows.size()]);
	}

	@Override
	public void setColumns(String catalog, String schema, String table, ColumnInfo2[] infos) throws Exception {
		if (isStored(MetadataType.Columns)) {
			delete("columns", new String[] { "CatalogName", "SchemaName", "TableName" }, new String[] { catalog, schema, table });
			insert("columns", new ColumnRowConverter(), infos);
		}
	}

	/** The parameters of a procedure. */
	@Override
	public ProcedureParameter[] getForeignKeys(String catalog, String schema, String table) throws Exception {
		List<ProcedureParameter> rows = select("parameters", new ProcedureColumnsTable(),
				new String[] { "CatalogName", "SchemaName", "ProcedureName" }, new String[] { catalog, schema, table });
		return rows == null ? null : rows.toArray(new ProcedureParameter[rows.size()]);
	}

	@Override
	public void setForeignKeys(String catalog, String schema, String table, ProcedureParameter[] parameters) throws Exception {
		if (isStored(MetadataType.SpParameters)) {
			delete("parameters", new String[] { "CatalogName", "SchemaName", "ProcedureName" },
					new String[] { catalog, schema, table });
			insert("parameters", new ProcedureColumnsTable(), parameters);
		}
	}

	@Override
	public IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception {
		List<IndexMetadata> rows = select("indexes", new IndexConverter(),
				new String[] { "CatalogName", "SchemaName", "TableName" }, new String[] { catalog, schema, table });
		return rows == null ? null : rows.toArray(new IndexMetadata[rows.size()]);
	}

	@Override
	public void setIndexes(String catalog, String schema, String table, IndexMetadata[] indexes) throws Exception {
		if (isStored(MetadataType.Indexes)) {
			delete("indexes", new String[] { "CatalogName", "SchemaName", "TableName" }, new String[] { catalog, schema, table });
			insert("indexes", new IndexConverter(), indexes);
		}
	}

	/** The lock to hold while a kind of metadata is read from the source (one per cache table). */
	@Override
	public Object fetchRow(String kind, String catalog, String schema, String name) throws Exception {
		return lockOf("read:" + tableName(kind));
	}

	/** The lock to hold while a kind of metadata is stored. */
	@Override
	public Object fetchColumnInfo(String kind, String catalog, String schema, String name) throws Exception {
		return lockOf("write:" + tableName(kind));
	}

	private static Object lockOf(String key) {
		synchronized (locks) {
			Object lock = locks.get(key);
			if (lock == null) {
				lock = new Object();
				locks.put(key, lock);
			}
			return lock;
		}
	}

	private boolean isStored(MetadataType type) {
		return this.flags == null || this.flags.isCached(type);
	}

	/** The cache table of a kind: "CATALOG" or "catalogs" gives PREFIXcatalogs... */
	private String tableName(String kind) {
		String k = kind.toUpperCase();
		String name;
		if (k.startsWith("CATALOG")) {
			name = "catalogs";
		} else if (k.startsWith("SCHEMA")) {
			name = "schemas";
		} else if (k.startsWith("TABLE") || k.startsWith("VIEW")) {
			name = "tables";
		} else if (k.startsWith("PROCEDURE")) {
			name = "procedures";
		} else if (k.startsWith("COLUMN")) {
			name = "columns";
		} else if (k.startsWith("INDEX")) {
			name = "indexes";
		} else {
			name = "parameters";
		}
		String table = this.prefix + "sys_meta_" + name;
		if (this.settings.getBoolean("storesuppercaseidentifiers", false)) {
			table = table.toUpperCase();
		} else if (this.settings.getBoolean("storeslowercaseidentifiers", false)) {
			table = table.toLowerCase();
		}
		return table;
	}

	private MetadataReader cache() throws Exception {
		if (this.cache == null) {
			connect();
		}
		return this.cache;
	}

	/** The condition that the named columns equal the values (a null value matches all). */
	private static String where(String[] names, String[] values, ColumnList2 parameters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; names != null && i < names.length; i++) {
			if (values[i] == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(" AND ");
			}
			int pos = parameters.size() + 1;
			sb.append("LOWER(").append(Column.quote(names[i])).append(") = @p").append(pos);
			parameters.add(new Param("p" + pos, Types.VARCHAR, values[i].toLowerCase()));
		}
		return sb.toString();
	}

	private <T> List<T> select(String kind, RowConverter<T> converter, String[] names, String[] values) throws Exception {
		MetadataReader db = cache();
		TableRef2 table = new TableRef2(tableName(kind));
		if (!TableOps.exists(db, table)) {
			return null;
		}
		ColumnList2 parameters = new ColumnList2();
		String condition = where(names, values, parameters);
		ResultSetWrapper reader = TableOps.selectRows(this.settings, db, table, condition, parameters);
		List<T> rows = new ArrayList<T>();
		try {
			while (reader.next()) {
				rows.add(converter.readRow(reader));
			}
		} finally {
			reader.close();
		}
		return rows.isEmpty() ? null : rows;
	}

	private void delete(String kind, String[] names, String[] values) throws Exception {
		MetadataReader db = cache();
		TableRef2 table = new TableRef2(tableName(kind));
		if (!TableOps.exists(db, table)) {
			return;
		}
		ColumnList2 parameters = new ColumnList2();
		String condition = where(names, values, parameters);
		String sql = "DELETE FROM " + CreateTableStatement.tableSql(table)
				+ (condition.length() > 0 ? " WHERE " + condition : "");
		run(db, sql, parameters);
	}

	private void insert(String kind, RowConverter<?> converter, Object[] rows) throws Exception {
		if (rows == null || rows.length == 0) {
			return;
		}
		MetadataReader db = cache();
		TableRef2 table = new TableRef2(tableName(kind));
		ColumnDef[] columns = converter.getColumns();
		if (!TableOps.exists(db, table)) {
			StringBuilder create = new StringBuilder("CREATE TABLE ").append(CreateTableStatement.tableSql(table)).append(" (");
			for (int i = 0; i < columns.length; i++) {
				create.append(i > 0 ? ", " : "").append(Column.quote(columns[i].name)).append(' ')
						.append(SqlTypes.nameOf(columns[i].typeCode));
				if (columns[i].typeCode == Types.VARCHAR) {
					create.append('(').append(columns[i].size).append(')');
				}
			}
			run(db, create.append(')').toString(), new ColumnList2());
		}
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			names.append(i > 0 ? ", " : "").append(Column.quote(columns[i].name));
			marks.append(i > 0 ? ", " : "").append("@p").append(i + 1);
		}
		String sql = "INSERT INTO " + CreateTableStatement.tableSql(table) + " (" + names + ") VALUES (" + marks + ")";
		for (Object row : rows) {
			Vector values = converter.toRow(row);
			ColumnList2 parameters = new ColumnList2();
			for (int i = 0; i < columns.length; i++) {
				parameters.add(new Param("p" + (i + 1), columns[i].typeCode, i < values.size() ? values.get(i) : null));
			}
			run(db, sql, parameters);
		}
	}

	private void run(MetadataReader db, String sql, ColumnList2 parameters) throws Exception {
		this.settings.log("Executing cache query: " + sql, 3, "META", "Cache ");
		QueryRequest request = db.createRequest(new QueryStatement(ParsedStatement.parse(sql), 1));
		ResultSetWrapper result = null;
		try {
			result = db.executeQuery(request, parameters, 0);
		} finally {
			if (result != null) {
				result.close();
			}
			db.releaseRequest(request);
		}
	}

	/** Catalogs as rows: their name and description. */
	private static class CatalogConverter extends MetadataTableBase<CatalogMetadata> {
		private static final ColumnDef[] COLUMNS = { new ColumnDef("CatalogName", 0), new ColumnDef("Description", 1, Types.VARCHAR, 2000) };

		@Override
		public ColumnDef[] getColumns() {
			return COLUMNS;
		}

		@Override
		public Vector toRow(Object value) {
			CatalogMetadata catalog = (CatalogMetadata) value;
			Vector row = new Vector();
			row.add(catalog.getName());
			row.add(catalog.getDescription());
			return row;
		}

		@Override
		public CatalogMetadata readRow(ResultSetWrapper reader) throws Exception {
			return new CatalogMetadata(readString(reader, "CatalogName", null), readString(reader, "Description", null));
		}
	}

	/** Schemas as rows: their catalog and name. */
	private static class SchemaConverter extends MetadataTableBase<SchemaMetadata> {
		private static final ColumnDef[] COLUMNS = { new ColumnDef("CatalogName", 0), new ColumnDef("SchemaName", 1) };

		@Override
		public ColumnDef[] getColumns() {
			return COLUMNS;
		}

		@Override
		public Vector toRow(Object value) {
			SchemaMetadata schema = (SchemaMetadata) value;
			Vector row = new Vector();
			row.add(schema.getCatalog());
			row.add(schema.getSchema());
			return row;
		}

		@Override
		public SchemaMetadata readRow(ResultSetWrapper reader) throws Exception {
			return new SchemaMetadata(readString(reader, "CatalogName", null), readString(reader, "SchemaName", null), null);
		}
	}

	/** Index columns as rows. */
	private static class IndexConverter extends MetadataTableBase<IndexMetadata> {
		private static final ColumnDef[] COLUMNS = { new ColumnDef("CatalogName", 0), new ColumnDef("SchemaName", 1),
				new ColumnDef("TableName", 2), new ColumnDef("ColumnName", 3), new ColumnDef("IndexName", 4),
				new ColumnDef("Ordinal", 5, Types.INTEGER, 4), new ColumnDef("SortOrder", 6),
				new ColumnDef("IsUnique", 7, Types.BOOLEAN, 1), new ColumnDef("IsPrimaryKey", 8, Types.BOOLEAN, 1),
				new ColumnDef("IndexType", 9, Types.INTEGER, 4) };

		@Override
		public ColumnDef[] getColumns() {
			return COLUMNS;
		}

		@Override
		public Vector toRow(Object value) {
			IndexMetadata index = (IndexMetadata) value;
			Vector row = new Vector();
			row.add(index.getCatalog());
			row.add(index.getSchema());
			row.add(index.getTableName());
			row.add(index.getColumnName());
			row.add(index.getIndexName());
			row.add(Integer.valueOf(index.getOrdinal()));
			row.add(index.getSortOrder());
			row.add(Boolean.valueOf(index.isUnique()));
			row.add(Boolean.valueOf(index.isPrimaryKey()));
			row.add(Integer.valueOf(index.getType()));
			return row;
		}

		@Override
		public IndexMetadata readRow(ResultSetWrapper reader) throws Exception {
			return new IndexMetadata(readString(reader, "CatalogName", null), readString(reader, "SchemaName", null),
					readString(reader, "TableName", null), readString(reader, "ColumnName", null),
					readString(reader, "IndexName", null), readInt(reader, "Ordinal", 0), readString(reader, "SortOrder", null),
					readBoolean(reader, "IsUnique", false), readBoolean(reader, "IsPrimaryKey", false),
					readInt(reader, "IndexType", 0));
		}
	}
}
