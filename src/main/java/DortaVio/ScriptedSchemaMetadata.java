/*
 * Serves catalog metadata and query execution from script files, with .rsd scripts describing
 * tables and .rsb scripts describing procedures, merged with an optional parent provider. Script
 * files are gathered by getScriptFiles from a key-value store, embedded scripts or a Location
 * directory or archive, and the locator's embedded set. They are read through the SchemaLocator
 * into records or a ScriptFile. Tables, columns, procedures and parameters are built from those
 * records for every schema that getSchemasFor yields, and the parent's results are appended.
 * executeQuery caches a statement's script info in its attributes and runs the script through the
 * superclass, or hands the query to the parent. With GenerateSchemaFiles set, .rsd files are
 * written from the parent's columns when the connection opens or when a table is first used.
 */
package DortaVio;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Most connection-level calls simply forward to parent. When parent is null, they do nothing or
 * return a neutral value such as true, 0, -1 or an empty array, so a provider built only from
 * scripts still works.
 */
public class ScriptedSchemaMetadata extends AbstractQueryExecutor implements ScriptResultSource, SchemaMetadataProvider {

    /**
     * Statement attribute key under which loadScriptInfo caches the script info bag. Later calls
     * for the same statement reuse the bag instead of locating the script again. loadScriptInfo
     * writes the same literal rather than this constant, so the two must stay equal.
     */
    public static final String SCRIPT_INFO_KEY = "@scriptinfo";
    /**
     * Holds the script file name with its extension, such as Orders.rsd. executeQuery passes it to
     * executeStatement.
     */
    private static final String SCRIPT_NAME_KEY = "info:scriptname";
    /**
     * Holds "rsd" or "rsb". executeQuery uses it to tell a table script from a procedure script.
     */
    private static final String SCRIPT_TYPE_KEY = "info:scripttype";

    /**
     * Filled lazily by initKnownKeys. addColumnDefinitions does not copy info: keys in this list
     * as extra column properties, because their values already go into fixed ColumnInfo2 fields.
     */
    private static String[] KNOWN_INFO_KEYS;

    public ScriptedSchemaMetadata(DbConnection connection, MetadataReader reader) {
        // The connection is cast to DateRangeContext, so a connection of another type throws
        // ClassCastException here.
        super((DateRangeContext) connection, reader);
    }

    @Override
    public boolean isOpen() throws Exception {
        // With no parent, the provider counts as open because script files need no opening.
        return null != this.parent ? this.parent.isReady() : true;
    }

    @Override
    public void open(boolean force) throws Exception {
        if (null != this.parent) {
            // The parent is opened first because generating schema files queries its tables and
            // columns.
            this.parent.open();

            // GenerateSchemaFiles=OnStart: the tables without a schema file get one when the connection opens
            if (StringUtils.equalsIgnoreCase("OnStart", this.getGenerateMode())) {
                // LOG.begin is matched by LOG.end in the finally block, so the pair stays balanced
                // even when writing a file throws.
                LOG.begin();
                try {
                    // Null arguments ask the parent for every table. writeSchemaFile skips the
                    // tables that already have a file, so only the missing files are created.
                    TableMetadata[] tables = this.parent.getTables(null, null, null, null);
                    for (int index = 0; null != tables && index < tables.length; ++index) {
                        this.writeSchemaFile(tables[index]);
                    }
                } finally {
                    LOG.end();
                }
            }
        }
    }

    /** The GenerateSchemaFiles mode of the connection; Never while a schema is being generated (CreateSchema). */
    private String getGenerateMode() {
        // Returns the value as written in the settings. Callers compare it with "OnStart" and
        // "OnUse" ignoring case.
        String generateMode = this.settings.getProperty("GenerateSchemaFiles");
        boolean ignoreGenerate = this.settings.getBoolean("_ignore_generateschemafiles", false);

        // A missing or empty setting, or _ignore_generateschemafiles set to true, yields "Never".
        // This turns off generation and the LOG bracketing in getColumns.
        if (true == StringUtils.isNullOrEmpty(generateMode) || true == ignoreGenerate) {
            generateMode = "Never";
        }
        return generateMode;
    }

    /**
     * Writes the schema file (.rsd) of a table of the parent into the Location directory, from the parent's
     * columns, unless the table has one there already (a file is never overwritten: delete it to have it generated again).
     * @return whether a file was written
     */
    private boolean writeSchemaFile(TableMetadata table) throws Exception {
        // The file goes into the Location setting, so there must be a plain directory path to
        // write to.
        String location = this.settings.getLocation();

        // An empty location, a URL or an archive path gives false without writing, because a plain
        // File cannot be created there. A null table, as findParentTable returns for an unknown
        // name, also gives false.
        if (null == table || true == StringUtils.isNullOrEmpty(location) || true == StringUtils.isUrl(location) || true == StringUtils.isArchivePath(location)) {
            return false;
        }

        // The file name is the table name plus .rsd: Location /data and table Orders give
        // /data/Orders.rsd. This is the same name getColumns looks for.
        File file = new File(location, table.getTableName() + ".rsd");

        // An existing file is kept as it is. This makes repeated OnStart passes and OnUse calls
        // cheap.
        if (true == file.exists()) {
            return false;
        }

        // Columns are read with the table's own catalog and schema, not the caller's filters.
        ColumnInfo2[] columns = this.parent.getColumns(table.getCatalog(), table.getSchema(), table.getTableName());

        // A table for which the parent reports no columns gets no file, and the call returns
        // false.
        if (null == columns || columns.length == 0) {
            return false;
        }

        // The schema text comes from CreateSchemaOperation.schemaOf, built from the table and its
        // parent columns.
        StringUtils.writeToFile(this, CreateSchemaOperation.schemaOf(table, columns, null), file.getPath(), false);
        return true;
    }

    /** The table of the parent with the name (in the catalog and schema when given), or null. */
    private TableMetadata findParentTable(String catalog, String schema, String tableName) throws Exception {
        // The name is passed as a pattern, so the parent may return more tables than the exact
        // one. The loop then keeps only a case-insensitive exact match.
        TableMetadata[] tables = this.parent.getTables(catalog, schema, tableName, null);

        for (int index = 0; null != tables && index < tables.length; ++index) {
            if (StringUtils.equalsIgnoreCase(tableName, tables[index].getTableName())) {
                // The first match wins. When nothing matches, null is returned and writeSchemaFile
                // then returns false.
                return tables[index];
            }
        }
        return null;
    }

    @Override
    public int getTimeout() throws Exception {
        // 0 is returned when there is no parent to ask.
        return null != this.parent ? this.parent.getTimeout() : 0;
    }

    @Override
    public void setTimeout(int seconds) throws Exception {
        if (null != this.parent) {
            this.parent.setTimeout(seconds);
        }
    }

    @Override
    public void refresh() throws Exception {
        // This forwarder and those down to close only act when a parent exists, so without one
        // they do nothing.
        if (null != this.parent) {
            this.parent.refresh();
        }
    }

    @Override
    public void clearCache() throws Exception {
        if (null != this.parent) {
            this.parent.clearCache();
        }
    }

    @Override
    public void cancel() throws Exception {
        if (null != this.parent) {
            this.parent.cancel();
        }
    }

    @Override
    public StatisticsMetadata[] getStatistics(String catalog, String schema, String tableName, int kind) throws Exception {
        // Without a parent, an empty array is returned rather than null.
        return null != this.parent ? this.parent.getStatistics(catalog, schema, tableName, kind) : new StatisticsMetadata[0];
    }

    @Override
    public IndexMetadata[] getIndexes(String catalog, String schema, String tableName) throws Exception {
        return null != this.parent ? this.parent.getIndexes(catalog, schema, tableName) : new IndexMetadata[0];
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        if (null != this.parent) {
            this.parent.setAutoCommit(autoCommit);
        }
    }

    @Override
    public void commit() throws Exception {
        if (null != this.parent) {
            this.parent.commit();
        }
    }

    @Override
    public void rollback() throws Exception {
        if (null != this.parent) {
            this.parent.rollback();
        }
    }

    @Override
    public void close() throws Exception {
        if (null != this.parent) {
            this.parent.close();
        }
    }

    public int getUpdateCount() throws Exception {
        // A fixed -1, whatever was last executed.
        return -1;
    }

    @Override
    public void setFetchSize(int fetchSize) throws Exception {
        if (null != this.parent) {
            this.parent.setFetchSize(fetchSize);
        }
    }

    /**
     * Unlike the other lifecycle calls, reset does nothing and is not forwarded to the parent.
     */
    @Override
    public void reset() throws Exception {
    }

    @Override
    public CatalogMetadata[] getCatalogs() throws Exception {
        // Catalogs come only from the parent. Without one, the call throws ConnectionException
        // with the text "Invalid object name 'Catalog'." instead of building a list from scripts.
        if (null != this.parent) {
            return this.parent.getCatalogs();
        }

        throw ExceptionFactory.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{"Catalog"});
    }

    @Override
    public SchemaMetadata[] getSchemas(String catalog) throws Exception {
        // As with getCatalogs, schemas come only from the parent. Without one, the call throws
        // with 'Schema' as the object name.
        if (null != this.parent) {
            return this.parent.getSchemas(catalog);
        }

        throw ExceptionFactory.create("ConnectionException", "Invalid object name '{0}'.", new Object[]{"Schema"});
    }

    @Override
    public TableMetadata[] getTables(String catalog, String schema, String tableName, String types[]) throws Exception {
        // In delegated metadata mode with a parent, only the parent's tables are returned.
        // Otherwise buildTables joins script tables with the parent's tables.
        if (true == this.settings.getMetadataMode().isDelegated() && null != this.parent) {
            return this.parent.getTables(catalog, schema, tableName, types);
        }

        return this.buildTables(catalog, schema, tableName, types);
    }

    @Override
    public ColumnInfo2[] getColumns(String catalog, String schema, String tableName) throws Exception {
        // Delegated mode with a parent skips the script files entirely.
        if (true == this.settings.getMetadataMode().isDelegated() && null != this.parent) {
            return this.parent.getColumns(catalog, schema, tableName);
        }

        // The mode is read once here. It decides both the LOG bracketing and whether OnUse
        // generation below can run.
        String generateMode = this.getGenerateMode();
        boolean locked = false;

        // Any mode other than "Never", including OnStart, brackets the script work with LOG.begin.
        // The finally block ends it only when locked is set.
        if (false == StringUtils.equals("Never", generateMode)) {
            locked = true;
            LOG.begin();
        }

        SchemaLocator locator = null;
        List columns = null;

        try {
            // A null table name asks for the columns of every table. The scripts are scanned only
            // if the QueryFullMetadata option lists "Columns"; otherwise columns stays null and
            // just the parent's columns are returned.
            if (null == tableName) {
                String fullMetadata[] = (String[]) this.settings.getOptionValue(ConnectionProperty.QueryFullMetadata);
                int columnsIndex = StringUtils.indexOf(fullMetadata, "Columns");

                if (columnsIndex > -1) {
                    columns = new ArrayList();
                    List scriptFiles = this.getScriptFiles();
                    locator = this.getSchemaLocator();
                    Iterator iterator = scriptFiles.iterator();

                    while (iterator.hasNext()) {
                        PropertyBag file = (PropertyBag) iterator.next();
                        String fileName = file.get("rsb:filename");

                        // Only .rsd files describe tables; .rsb procedure scripts are passed over.
                        if (false == StringUtils.endsWith(fileName, ".rsd", true)) {
                            continue;
                        }

                        SchemaTable table = locator.locateObject(fileName);

                        if (null != table) {
                            List entries = locator.loadSchemaRecords(table);

                            // The first record carries the table-wide values. A table whose
                            // other:isinternal is true is left out of the listing.
                            if (null != entries && entries.size() > 0 && false == StringUtils.toBoolean(((PropertyBag) entries.get(0)).get("other:isinternal"), false)) {
                                String tableCatalog = ((PropertyBag) entries.get(0)).get("other:catalog");
                                String tableSchema = ((PropertyBag) entries.get(0)).get("other:schema");
                                String name = ((PropertyBag) entries.get(0)).get("info:name");

                                // A file is skipped only when the requested and the file's catalog
                                // are both non-empty and differ, and likewise for the schema. So a
                                // request for catalog A still includes a file with no catalog.
                                if ((false == StringUtils.isNullOrEmpty(catalog) && false == StringUtils.isNullOrEmpty(tableCatalog) && false == StringUtils.equalsIgnoreCase(catalog, tableCatalog)) || (false == StringUtils.isNullOrEmpty(schema) && false == StringUtils.isNullOrEmpty(tableSchema) && false == StringUtils.equalsIgnoreCase(schema, tableSchema))) {
                                    continue;
                                }

                                // Columns of every matching file go into the same list, named by
                                // the info:name of each file's first record.
                                this.addColumnDefinitions(tableCatalog, tableSchema, name, entries, columns);
                            }
                        }
                    }
                }
            } else {
                StringBuilder scriptName = new StringBuilder();
                String tableSchema;
                // The script looked up for a named table is the name plus .rsd, so Orders is read
                // from Orders.rsd.
                scriptName.append(tableName).append(".").append("rsd");
                String tableCatalog;
                locator = this.getSchemaLocator();
                SchemaTable table = locator.locateObject(scriptName.toString());

                // GenerateSchemaFiles=OnUse: a table of the parent without a schema file gets one the first time it is used
                if (null == table && null != this.parent && true == StringUtils.equalsIgnoreCase("OnUse", generateMode)
                        && true == this.writeSchemaFile(this.findParentTable(catalog, schema, tableName))) {
                    table = locator.locateObject(scriptName.toString());
                }

                if (null != table) {
                    List entries = locator.loadSchemaRecords(table);

                    if (null != entries && entries.size() > 0 && false == StringUtils.toBoolean(((PropertyBag) entries.get(0)).get("other:isinternal"), false)) {
                        tableCatalog = ((PropertyBag) entries.get(0)).get("other:catalog");
                        tableSchema = ((PropertyBag) entries.get(0)).get("other:schema");

                        // The catalog and schema filter is the same as in the all-tables branch.
                        // On a mismatch nothing is returned here, and the parent's columns are
                        // used below.
                        if ((false == StringUtils.isNullOrEmpty(catalog) && false == StringUtils.isNullOrEmpty(tableCatalog) && false == StringUtils.equalsIgnoreCase(catalog, tableCatalog)) || (false == StringUtils.isNullOrEmpty(schema) && false == StringUtils.isNullOrEmpty(tableSchema) && false == StringUtils.equalsIgnoreCase(schema, tableSchema))) {
                            //do nothing;
                        } else {
                            // A matching script answers alone: its columns are returned at once,
                            // under the requested table name, without the parent's columns.
                            List tableColumns = new ArrayList();
                            this.addColumnDefinitions(tableCatalog, tableSchema, tableName, entries, tableColumns);
                            return (ColumnInfo2[]) tableColumns.toArray(new ColumnInfo2[tableColumns.size()]);
                        }
                    }
                }
            }
        } finally {
            if (locked) {
                LOG.end();
            }
        }

        // Reached for the all-tables listing or when no script answered. The parent is asked with
        // the same arguments, including a null table name.
        ColumnInfo2[] parentColumns = null;

        if (null != this.parent) {
            parentColumns = this.parent.getColumns(catalog, schema, tableName);
        }

        // Script columns come first and the parent's are appended after them. Names are not
        // compared, so a table known to both sides lists both sets.
        if (columns != null && columns.size() > 0) {
            if (parentColumns != null && parentColumns.length > 0) {
                ColumnInfo2[] parentList = parentColumns;
                int parentCount = parentColumns.length;

                for (int index = 0; index < parentCount; ++index) {
                    ColumnInfo2 column = parentList[index];
                    columns.add(column);
                }
            }

            return (ColumnInfo2[]) columns.toArray(new ColumnInfo2[columns.size()]);
        } else {
            // The result is never null: an empty array replaces a missing parent answer.
            if (null == parentColumns) {
                parentColumns = new ColumnInfo2[0];
            }

            return parentColumns;
        }
    }

    @Override
    public IndexMetadata[] getIndexInfo(String catalog, String schema, String tableName, int options) throws Exception {
        // Index information comes only from the parent. Without one, the method returns null, not
        // an empty array.
        if (null != this.parent) {
            return this.parent.getIndexInfo(catalog, schema, tableName, options);
        }
        return null;
    }

    @Override
    public FunctionMetadata[] getFunctions(String catalog, String schema, String functionName) throws Exception {
        // Forwarded only when the parent also implements SchemaMetadataProvider. A null parent
        // fails the instanceof test and gets an empty array.
        if (this.parent instanceof SchemaMetadataProvider) {
            return ((SchemaMetadataProvider) this.parent).getFunctions(catalog, schema, functionName);
        }
        return new FunctionMetadata[0];
    }

    @Override
    public ProcedureMetadata[] getProcedures(String catalog, String schema, String procedureName) throws Exception {
        ProcedureList procedures = new ProcedureList();
        // Every accepted .rsb script is listed once for each schema returned here. An empty schema
        // list therefore yields no script procedures at all.
        SchemaMetadata[] schemas = this.getSchemasFor(catalog, schema);
        List scriptFiles = this.getScriptFiles();
        SchemaLocator locator = this.getSchemaLocator();
        Iterator iterator = scriptFiles.iterator();

        while (iterator.hasNext()) {
            PropertyBag file = (PropertyBag) iterator.next();
            String fileName = file.get("rsb:filename");

            // Only .rsb files are procedures. isScriptFile has already dropped the built-in names.
            if (false == StringUtils.endsWith(fileName, ".rsb", true)) {
                continue;
            }

            SchemaTable table = locator.locateObject(fileName);

            if (null != table) {
                ScriptFile document = locator.toWorkbook(table);
                ItemEntry info = document.getInfo();

                if (null != info) {
                    String name;

                    // For kind 2 the name is the info title without spaces, so "Get Orders"
                    // becomes GetOrders. Other kinds use the file name without its extension.
                    if (2 == table.kind) {
                        name = info.title.replace(" ", "");
                    } else {
                        name = this.stripExtension(fileName);
                    }

                    boolean hidden = this.isHidden(info);
                    ArrayList properties = new ArrayList();
                    this.addProperty(properties, "Properties", info.properties);
                    boolean matches = true;

                    // A null procedureName matches every script. Otherwise the derived name must
                    // equal it, ignoring case.
                    if (null != procedureName && false == StringUtils.equalsIgnoreCase(procedureName, name)) {
                        matches = false;
                    }

                    String description = null;

                    if (false == StringUtils.isNullOrEmpty(info.description)) {
                        description = info.description;
                    }

                    SchemaMetadata[] schemaList = schemas;
                    int schemaCount = schemas.length;

                    for (int index = 0; index < schemaCount; ++index) {
                        SchemaMetadata schemaEntry = schemaList[index];
                        String schemaCatalog = schemaEntry.getCatalog();
                        String schemaName = schemaEntry.getSchema();

                        // A script that does not match still walks the schema loop but adds
                        // nothing.
                        if (false == matches) {
                            continue;
                        }

                        procedures.add(new ProcedureMetadata(schemaCatalog, schemaName, name, "PROCEDURE", hidden, description, null));
                    }
                }
            }
        }

        // Only the script procedures are sorted. The parent's procedures are appended after them
        // in the parent's own order, and duplicates are not checked.
        procedures.sort();
        List result = procedures.toList();

        if (null != this.parent) {
            ProcedureMetadata[] parentProcedures = this.parent.getProcedures(catalog, schema, procedureName);

            if (null != parentProcedures) {
                ProcedureMetadata[] parentList = parentProcedures;
                int parentCount = parentProcedures.length;

                for (int index = 0; index < parentCount; ++index) {
                    ProcedureMetadata procedure = parentList[index];
                    result.add(procedure);
                }
            }
        }

        return (ProcedureMetadata[]) result.toArray(new ProcedureMetadata[result.size()]);
    }

    @Override
    public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedureName) throws Exception {
        SchemaMetadata[] schemas = null;
        List parameters = new ArrayList();
        SchemaLocator locator = this.getSchemaLocator();

        // A built-in procedure name is looked up with locateObjectWithFlags and flag 2. When it is
        // found and has records, only its parameters are returned.
        if (true == SqlTypes.isBuiltIn(procedureName)) {
            StringBuilder scriptName = new StringBuilder();
            scriptName.append(procedureName).append(".").append("rsb");
            SchemaTable table = locator.locateObjectWithFlags(scriptName.toString(), 2);

            if (null != table) {
                List entries;
                entries = locator.loadSchemaRecords(table);

                if (null != entries) {
                    this.addParameters(catalog, schema, procedureName, entries, parameters);
                    return (ProcedureParameter[]) parameters.toArray(new ProcedureParameter[parameters.size()]);
                }
            }
        }

        // A null name lists the parameters of every procedure. This happens only when
        // QueryFullMetadata lists "SPParameters"; otherwise no script parameters are gathered.
        if (null == procedureName) {
            String fullMetadata[] = (String[]) this.settings.getOptionValue(ConnectionProperty.QueryFullMetadata);
            int parametersIndex = StringUtils.indexOf(fullMetadata, "SPParameters");

            if (parametersIndex > -1) {
                Iterator iterator = this.getScriptFiles().iterator();

                while (iterator.hasNext()) {
                    PropertyBag file = (PropertyBag) iterator.next();
                    String fileName = file.get("rsb:filename");

                    if (false == StringUtils.endsWith(fileName, ".rsb", true)) {
                        continue;
                    }

                    SchemaTable table = locator.locateObject(fileName);

                    if (null != table) {
                        // title starts empty, so a kind 2 script without info gets an empty
                        // procedure name.
                        String title = "";
                        String name;
                        ItemEntry info;
                        ScriptFile document = locator.toWorkbook(table);
                        info = document.getInfo();

                        if (null != info) {
                            title = info.title;
                        }

                        // The name is derived the same way as in getProcedures, so parameters
                        // carry the same procedure name as the listing.
                        if (2 == table.kind) {
                            name = title.replace(" ", "");
                        } else {
                            name = this.stripExtension(fileName);
                        }

                        boolean hidden = null != info && this.isHidden(info);

                        // Hidden procedures contribute no parameters to the full listing.
                        if (hidden) {
                            continue;
                        }

                        List entries = locator.loadSchemaRecords(table);
                        // The schema list is rebuilt for each script. Each schema receives its own
                        // copy of the script's parameters, all added to the same list.
                        schemas = this.getSchemasFor(catalog, schema);

                        if (null != entries) {
                            SchemaMetadata[] schemaList = schemas;
                            int schemaCount = schemas.length;

                            for (int index = 0; index < schemaCount; ++index) {
                                SchemaMetadata schemaEntry = schemaList[index];
                                this.addParameters(schemaEntry.getCatalog(), schemaEntry.getSchema(), name, entries, parameters);
                            }
                        }
                    }
                }
            }
        } else {
            StringBuilder scriptName = new StringBuilder();
            // A named procedure is read from its .rsb file. Found records are returned at once,
            // without the parent's parameters.
            scriptName.append(procedureName).append(".").append("rsb");
            SchemaTable table = locator.locateObject(scriptName.toString());
            if (null != table) {
                List entries = locator.loadSchemaRecords(table);

                if (null != entries) {
                    this.addParameters(catalog, schema, procedureName, entries, parameters);
                    return (ProcedureParameter[]) parameters.toArray(new ProcedureParameter[parameters.size()]);
                }
            }

        }
        ProcedureParameter[] parentParameters = null;
        if (null != this.parent) {

            // The parent is asked under the same condition as the scripts. For a null name that
            // means only when SPParameters is listed in QueryFullMetadata.
            if (null == procedureName) {
                String fullMetadata[] = (String[]) this.settings.getOptionValue(ConnectionProperty.QueryFullMetadata);
                int parametersIndex = StringUtils.indexOf(fullMetadata, "SPParameters");
                if (parametersIndex > -1) {
                    parentParameters = this.parent.getProcedureColumns(catalog, schema, procedureName);
                }
            } else {
                parentParameters = this.parent.getProcedureColumns(catalog, schema, procedureName);
            }
        }

        // Script parameters come first and the parent's are appended after them. An empty script
        // result returns the parent's array, or an empty array, never null.
        if (null != parameters && parameters.size() > 0) {
            if (null != parentParameters && parentParameters.length > 0) {
                ProcedureParameter[] parentList = parentParameters;
                int parentCount = parentParameters.length;

                for (int index = 0; index < parentCount; ++index) {
                    ProcedureParameter parameter = parentList[index];
                    parameters.add(parameter);
                }
            }

            return (ProcedureParameter[]) parameters.toArray(new ProcedureParameter[parameters.size()]);
        } else {

            if (null == parentParameters) {
                parentParameters = new ProcedureParameter[0];
            }

            return parentParameters;
        }

    }

    @Override
    public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 columns, int flags) throws Exception {
        QueryStatement statement = request.getStatement();
        ParsedStatement parsed = statement.getParsedStatement();

        // Internal executions and AllowUserVariables=true skip the variable check. Every other
        // query has its variables checked against the connection's variables.
        if (ExecutionFlags.isInternal(flags) || settings.getBoolean("AllowUserVariables", false)) {
        } else {
            ColumnCatalog.checkVariables(parsed, columns, this.settings.getVariables());
        }
        // Script info is cached on the statement, so repeated executions of the same statement
        // locate the script only once.
        PropertyBag scriptInfo = this.loadScriptInfo(statement);
        if (null != scriptInfo) {
            // This throws before any execution when the statement writes to a script whose methods
            // are exactly "get".
            this.checkNotUpdatable(parsed, scriptInfo);
            String scriptType;
            scriptType = scriptInfo.get("info:scripttype");
            boolean useArguments = true;

            // An .rsd script with no rsb:methods is not run as a script. Its set: entries are
            // copied into the statement attributes, and the query then goes on to the parent.
            if (true == StringUtils.equalsIgnoreCase("rsd", scriptType) && true == StringUtils.isNullOrEmpty(scriptInfo.get("rsb:methods"))) {
                try {
                    Hashtable attributes = (Hashtable) statement.getAttributes();

                    String key;
                    String name;
                    // Each key loses the part up to its first colon: set:Mode becomes attribute
                    // Mode. A key with several values is stored as a String[] in value order.
                    String setKeys[] = scriptInfo.keys("set:*");
                    String keyList[] = setKeys;
                    int keyCount = setKeys.length;

                    for (int index = 0; index < keyCount; ++index) {
                        key = keyList[index];
                        name = key;
                        int separator = key.indexOf(":");

                        if (separator != -1) {
                            name = key.substring(separator + 1);
                        }

                        int valueCount = scriptInfo.count(key);
                        Object value = null;

                        if (valueCount > 1) {
                            value = new String[valueCount];

                            for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                                String item = scriptInfo.getAt(key, valueIndex);
                                ((String[]) value)[valueIndex] = item;
                            }
                        } else {
                            value = scriptInfo.get(key);
                        }
                        attributes.put(name, value);
                    }
                } catch (Exception ignored) {
                }
                useArguments = false;
            }

            if (useArguments) {
                Hashtable arguments;

                // A pass-through statement that is not handled by the connection runs with no
                // arguments.
                if (ColumnCatalog.isPassThrough(this.settings, statement) && !ColumnCatalog.isHandledBy(statement, this.settings)) {
                    arguments = new Hashtable();
                } else if (statement.getKind() == 4 || parsed.isExecute()) {
                    arguments = this.getParameterValues(statement, columns);
                } else {
                    InputArgumentBuilder builder = null;

                    // Both branches build the same builder. When RequiresInputArgs is off, the
                    // only difference is that inputs are marked optional.
                    if (this.settings.getOptionBoolean(ConnectionProperty.RequiresInputArgs, false)) {
                        builder = new InputArgumentBuilder(this.settings);
                    } else {
                        builder = new InputArgumentBuilder(this.settings);
                        builder.setOptional(true);
                    }
                    arguments = builder.build(statement, columns);
                }
                // The script runs through the superclass under its stored file name, such as
                // Orders.rsd or GetOrders.rsb.
                return super.executeStatement(request, statement, columns, flags, scriptInfo.get("info:scriptname"), arguments);
            }
        }

        // Queries without script info, and .rsd scripts without methods, go to the parent. Without
        // a parent the result is null.
        if (null != this.parent) {
            return this.parent.executeQuery(request, columns, flags);
        } else {
            return null;
        }
    }

    @Override
    public void startBatch() throws Exception {
        if (null != this.parent) {
            this.parent.startBatch();
        }
    }

    @Override
    public void endBatch() throws Exception {
        if (null != this.parent) {
            this.parent.endBatch();
        }
    }

    @Override
    public void clearBatch() throws Exception {
        if (null != this.parent) {
            this.parent.clearBatch();
        }
    }

    public ClauseVisitor getTableStream(QueryStatement statement) throws Exception {
        PropertyBag scriptInfo = this.loadScriptInfo(statement);

        // A script marked other:ispseudotable gets a fixed visitor with status None instead of the
        // settings' evaluator.
        if (null != scriptInfo && StringUtils.toBoolean(scriptInfo.get("other:ispseudotable"), false)) {
            return new FixedClauseVisitor(ClauseStatus.None);
        }
        return this.settings.getEvaluator().evaluate(statement);
    }

    public ClauseVisitor getTableRows(QueryStatement statement) throws Exception {
        return new FixedClauseVisitor(ClauseStatus.None);
    }

    @Override
    public ResultSetWrapper getScriptResult(String name) throws Exception {
        // Only a parent that implements ScriptResultSource can supply script results. In every
        // other case, including a null parent, the result is null.
        if (this.parent instanceof ScriptResultSource) {
            return ((ScriptResultSource) this.parent).getScriptResult(name);
        }

        return null;
    }

    @Override
    public ResultSetWrapper getScriptResultByName(String name) throws Exception {
        if (this.parent instanceof ScriptResultSource) {
            return ((ScriptResultSource) this.parent).getScriptResultByName(name);
        }

        return null;
    }

    /**
     * Reads the info rows of a schema script found by the schema locator (as sys_connect.rsd).
     * @param required when true, a missing script is an error; otherwise it gives no rows
     */
    public List<PropertyBag> readScript(String name, boolean required) throws SqlException {
        // The name is looked up as given, so it must include its extension.
        SchemaLocator locator = this.getSchemaLocator();
        SchemaTable table = locator.locateObject(name);
        if (null == table) {
            if (required) {
                throw new SqlException("SchemaNotFound", ExceptionFactory.formatMessage("The schema script [{0}] was not found.", new Object[]{name}));
            }
            // A missing script that is not required gives an empty, modifiable list.
            return new ArrayList<PropertyBag>();
        }
        try {
            return locator.loadSchemaRecords(table);
        } catch (SqlException e) {
            // An SqlException from the locator passes through unchanged. Any other exception is
            // wrapped as SchemaNotFound, keeping its message and cause.
            throw e;
        } catch (Exception e) {
            throw new SqlException("SchemaNotFound", StringUtils.getMessage(e), e);
        }
    }

    protected String getSourceName(TableReference reference) {
        // Returning null makes loadScriptInfo fall back to getTableName. Being protected, a
        // subclass can override it to name the script from the table reference.
        return null;
    }

    private PropertyBag loadScriptInfo(QueryStatement statement) throws Exception {
        PropertyBag scriptInfo = null;
        Hashtable attributes = (Hashtable) statement.getAttributes();

        // A bag cached by an earlier call is reused as it is. The lookup below runs only for a
        // statement not seen before.
        if (null != attributes && attributes.containsKey("@scriptinfo")) {
            scriptInfo = (PropertyBag) attributes.get("@scriptinfo");
        } else {
            String scriptName = null;
            ParsedStatement parsed = statement.getParsedStatement();
            int kind = statement.getKind();

            if (null != parsed.getTableSource()) {
                scriptName = this.getSourceName(parsed.getTableSource().getReference());
            }

            if (null == scriptName) {
                scriptName = getTableName(parsed, kind);
            }

            // Kind 1 statements that are not EXECUTE use table scripts (.rsd). All others use
            // procedure scripts (.rsb): a statement on Orders reads Orders.rsd, and EXEC GetOrders
            // reads GetOrders.rsb.
            boolean isTableScript = kind == 1 && false == parsed.isExecute();
            scriptName += "." + (isTableScript ? "rsd" : "rsb");
            SchemaLocator locator = this.getSchemaLocator();
            SchemaTable table = locator.locateObject(scriptName);

            if (null != table) {
                ScriptFile document = null;

                // Only table scripts are parsed into a bag. A found .rsb script gets an empty bag,
                // so its rsb:methods is empty and its type is "rsb".
                if (isTableScript) {
                    document = locator.toWorkbook(table);

                    if (null != document) {
                        scriptInfo = buildScriptInfo(document);
                    }
                } else {
                    scriptInfo = DocumentUtils.newResult();
                }
            }

            // Info is stored only when a script was found. A miss is not cached, so every later
            // call repeats the lookup.
            if (null != scriptInfo) {
                scriptInfo.set("info:scriptname", scriptName);
                scriptInfo.set("info:scripttype", isTableScript ? "rsd" : "rsb");

                // A statement without attributes gets a new Hashtable, so the cache survives for
                // later calls.
                if (null == attributes) {
                    attributes = new Hashtable();
                    statement.setAttributes(attributes);
                }

                attributes.put("@scriptinfo", scriptInfo);
            }
        }

        return scriptInfo;
    }

    private void checkNotUpdatable(ParsedStatement parsed, PropertyBag scriptInfo) throws Exception {
        // Only INSERT, UPDATE, DELETE and UPSERT statements are checked. Plain reads always pass.
        if (null != scriptInfo && (null != parsed.getInsert() || null != parsed.getUpdate() || null != parsed.getDeleteClause() || null != parsed.getUpsert())) {
            String methods = scriptInfo.get("rsb:methods");

            // Only a methods value equal to "get" as a whole is rejected, so "GET,POST" passes.
            if (true == StringUtils.equalsIgnoreCase("get", methods)) {
                throw ExceptionFactory.create("ExecutionException", "Views cannot be updated.", new Object[0]);
            }
        }
    }

    private void addColumnDefinitions(String catalog, String schema, String tableName, List<PropertyBag> entries, List<ColumnInfo2> columns) throws SqlException {

        boolean isPseudo = false;
        int columnIndex = 0;
        int version = -1;
        // Normalizeschema lets info:normalized=false remove single columns below.
        boolean normalize = this.settings.getBoolean("Normalizeschema", false);
        DataTypeDefaults resolver = this.settings.getTypeDefaults();
        for (int entryIndex = 0; entryIndex < entries.size(); ++entryIndex) {
            String isArray = "false";
            PropertyBag entry = entries.get(entryIndex);
            isPseudo = false;
            // The type is upper-cased, so only SUMMARY, OUTPUT, DATA and INPUT records matter.
            // Records of other types are ignored.
            String type = entry.get("info:type");
            type = type.toUpperCase();

            if (type.equals("SUMMARY")) {
                // The summary record sets the script version, read from the first record's
                // other:version, or -1 when it is absent. The version picks the descriptor method
                // for later columns.
                version = StringUtils.toInt(entries.get(0).get("other:version"), -1);
            } else if (type.equals("OUTPUT") || type.equals("DATA") || type.equals("INPUT")) {
                // INPUT records still become columns, marked IsPseudoColumn.
                if (type.equals("INPUT")) {
                    isPseudo = true;
                }

                String name = entry.get("info:name");

                // The rows@next record is never turned into a column.
                if (false == name.equalsIgnoreCase("rows@next")) {
                    // A trailing # marks an array column: Tags# becomes column Tags with IsArray
                    // true.
                    if (true == name.endsWith("#")) {
                        name = name.substring(0, name.length() - 1);
                        isArray = "true";
                    }

                    String dataType = entry.get("info:datatype");

                    // A missing data type counts as string.
                    if (true == StringUtils.isNullOrEmpty(dataType)) {
                        dataType = "string";
                    }

                    String references = entry.get("info:references");
                    boolean hasReferences = false;

                    if (false == StringUtils.isNullOrEmpty(references)) {
                        hasReferences = true;
                    }

                    boolean isKey = StringUtils.toBoolean(entry.get("info:iskey"), false);
                    boolean isReadOnly = StringUtils.toBoolean(entry.get("info:isreadonly"), false);
                    // When info:isnullable is absent, a key column defaults to not nullable and
                    // any other column to nullable.
                    boolean isNullable = StringUtils.toBoolean(entry.get("info:isnullable"), isKey == false);
                    String description = entry.get("info:description");

                    // An empty description is replaced by the column name.
                    if (null == description || description.length() <= 0) {
                        description = name;
                    }

                    String mappedType = SqlTypes.normalizeTypeName(dataType);
                    int columnSize = 0;
                    int sqlType = 0;
                    int precision = 0;
                    int scale = 0;
                    // A type name that normalizeTypeName does not know still yields a column size.
                    // The column itself is reported as a VARCHAR string, with precision and scale
                    // left at 0.
                    if (null == mappedType) {
                        int baseType = SqlTypes.toJdbcType(dataType);
                        TypeDescriptor descriptor = null;

                        try {
                            // Scripts with version 20 or later use getDescriptor, older ones
                            // createDescriptor, both with the same raw size, precision and scale
                            // texts.
                            if (version >= 20) {
                                descriptor = resolver.getDescriptor(baseType, entry.get("info:columnsize"), entry.get("info:precision"), entry.get("info:scale"));
                            } else {
                                descriptor = resolver.createDescriptor(baseType, entry.get("info:columnsize"), entry.get("info:precision"), entry.get("info:scale"));
                            }
                        } catch (Exception e) {
                            // A descriptor failure stops the whole table with a DataTypeDescriptor
                            // SqlException that keeps the cause.
                            throw new SqlException("DataTypeDescriptor", StringUtils.getMessage(e), e);
                        }

                        columnSize = descriptor.columnSize;
                        mappedType = "string";
                        sqlType = Types.VARCHAR;
                    } else {
                        // A known type takes its SQL type code, size, precision and scale from the
                        // descriptor.
                        sqlType = SqlTypes.toJdbcType(mappedType);
                        TypeDescriptor descriptor = null;

                        try {
                            if (version >= 20) {
                                descriptor = resolver.getDescriptor(sqlType, entry.get("info:columnsize"), entry.get("info:precision"), entry.get("info:scale"));
                            } else {
                                descriptor = resolver.createDescriptor(sqlType, entry.get("info:columnsize"), entry.get("info:precision"), entry.get("info:scale"));
                            }
                        } catch (Exception e) {
                            throw new SqlException("DataTypeDescriptor", StringUtils.getMessage(e), e);
                        }

                        columnSize = descriptor.columnSize;
                        precision = descriptor.precision;
                        scale = descriptor.scale;
                    }

                    if (true == normalize) {
                        String normalized = entry.get("info:normalized");

                        // Only an explicit non-empty value that reads as false removes the column.
                        // Because columnIndex is not advanced, the remaining columns keep
                        // contiguous positions.
                        if (false == StringUtils.isNullOrEmpty(normalized) && false == StringUtils.toBoolean(normalized, true)) {
                            continue;
                        }
                    }

                    // Upper-casing happens after the type work, so only the reported column name
                    // changes.
                    if (true == this.settings.isUpperCaseIdentifiers()) {
                        name = name.toUpperCase();
                    }
                    ArrayList properties = new ArrayList();
                    this.addProperty(properties, "IsArray", isArray);
                    this.addProperty(properties, "info:type", type);

                    if (true == isPseudo) {
                        this.addProperty(properties, "IsPseudoColumn", "true");
                    }

                    // info:other, info:alias and info:required are not in the known list. So each
                    // is added twice: once under its short name here and once under its full key
                    // in the loop below.
                    String value = entry.get("info:other");

                    if (null != value) {
                        this.addProperty(properties, "other", value);
                    }

                    value = entry.get("info:alias");

                    if (null != value) {
                        this.addProperty(properties, "alias", value);
                    }

                    value = entry.get("info:required");

                    if (null != value) {
                        this.addProperty(properties, "required", value);
                    }

                    // The known-key list must be filled before isKnownKey reads it.
                    initKnownKeys();

                    String keys[] = entry.keys("info:*");

                    for (int keyIndex = 0; keyIndex < keys.length; ++keyIndex) {
                        if (false == isKnownKey(keys[keyIndex])) {
                            String joined;
                            int valueCount = entry.count(keys[keyIndex]);

                            // A key with several values is joined with commas: values a and b give
                            // "a,b".
                            if (valueCount > 1) {
                                StringBuilder builder = new StringBuilder();

                                for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                                    if (builder.length() > 0) {
                                        builder.append(",");
                                    }
                                    builder.append(entry.getAt(keys[keyIndex], valueIndex));
                                }

                                joined = builder.toString();
                            } else {
                                joined = entry.get(keys[keyIndex]);
                            }

                            this.addProperty(properties, keys[keyIndex], joined);
                        }
                    }

                    // other: keys are copied under their full key with a single value each.
                    keys = entry.keys("other:*");
                    for (int keyIndex = 0; keyIndex < keys.length; ++keyIndex) {
                        this.addProperty(properties, keys[keyIndex], entry.get(keys[keyIndex]));
                    }

                    this.addProperty(properties, "SystemDataType", SqlTypes.nameOf(sqlType));

                    // The catalog and schema parameters are overwritten with the defaults on the
                    // first column. Later columns of the same call reuse them.
                    if (true == StringUtils.isNullOrEmpty(catalog)) {
                        catalog = this.settings.getCatalogName();
                    }

                    if (true == StringUtils.isNullOrEmpty(schema)) {
                        schema = this.settings.getSchemaName();
                    }

                    int internalType = SqlTypes.toJdbcType(mappedType);
                    boolean readOnlyKey = isKey && isReadOnly;
                    // Positions start at 0 and count only the columns actually added.
                    columns.add(new ColumnInfo2(columnIndex++, catalog, schema, tableName, name, sqlType, internalType, columnSize, precision, scale, false, readOnlyKey, false, isNullable, isReadOnly, isKey, false, description, references, properties));
                }
            }
        }
    }

    private List<PropertyBag> getScriptFiles() throws Exception {
        // Sources are added in this order: key-value store, then embedded scripts or a location,
        // then the locator's embedded scripts. Each file is added under its name into a
        // case-insensitive list.
        CaseInsensitiveList files = new CaseInsensitiveList();
        KeyValueSource store = settings.getKeyValueSource();

        if (null != store) {
            String name;
            String keys[] = store.listKeys().toArray(new String[0]);
            String keyList[] = keys;
            int count = keys.length;

            for (int index = 0; index < count; ++index) {
                name = keyList[index];
                // Only .rsd and .rsb names that are not built-in are kept, as isScriptFile
                // decides.
                if (true == isScriptFile(name)) {
                    PropertyBag file = DocumentUtils.newResult();
                    String fullPath = null;
                    file.set("rsb:fullpath", fullPath);
                    file.set("rsb:filename", name);
                    files.add(name, file);
                }
            }
        }

        String location = null;
        ScriptCatalog embeddedScripts = settings.getEmbeddedScripts();

        // An embedded script catalog in the settings replaces the Location directory. When it is
        // present, no location is scanned.
        if (null != embeddedScripts) {
            String scripts[] = embeddedScripts.listNames().toArray(new String[0]);
            String scriptList[] = scripts;
            int count = scripts.length;

            for (int index = 0; index < count; ++index) {
                String name = scriptList[index];
                if (true == isScriptFile(name)) {
                    PropertyBag file = DocumentUtils.newResult();
                    String fullPath = null;
                    file.set("rsb:fullpath", fullPath);
                    file.set("rsb:filename", name);
                    files.add(name, file);
                }
            }
        } else if (false == StringUtils.isNullOrEmpty(settings.getProperty("Location"))) {
            // Otherwise the Location property is used. When it is empty, the driver's
            // DefaultLocation info is resolved instead.
            location = StringUtils.resolvePath(settings.getLocation());
        } else {
            location = StringUtils.resolvePath(CosmosDbDriverInfo.getDriverInfo("DefaultLocation"));
        }

        if (false == StringUtils.isNullOrEmpty(location)) {
            // For an archive, each entry is keyed by the last part of its path, and the full path
            // is kept with a prefix.
            if (true == StringUtils.isArchivePath(location)) {
                List entries = StringUtils.listArchiveEntries(location);
                Iterator iterator = entries.iterator();

                while (iterator.hasNext()) {
                    String entryPath = (String) iterator.next();
                    File entryFile = new File(entryPath);
                    String name = entryFile.getName();
                    if (true == isScriptFile(name)) {
                        PropertyBag file = DocumentUtils.newResult();
                        file.set("rsb:fullpath", "jar://" + entryPath);
                        file.set("rsb:filename", name);
                        files.add(name, file);
                    }
                }

            } else {
                File directory = new File(location);
                // listFiles returns null for a missing or unreadable directory, and such a
                // location adds no files.
                File children[] = directory.listFiles();

                if (null != children) {
                    int count = children.length;

                    for (int index = 0; index < count; ++index) {
                        File child = children[index];
                        String name = child.getName();

                        if (true == isScriptFile(name)) {
                            PropertyBag file = DocumentUtils.newResult();
                            file.set("rsb:fullpath", child.getAbsolutePath());
                            file.set("rsb:filename", name);
                            files.add(name, file);
                        }
                    }
                }
            }
        }

        // ExcludeEmbeddedSchemas=true leaves out the scripts embedded in the schema locator.
        boolean excludeEmbedded = this.settings.getBoolean("ExcludeEmbeddedSchemas", false);

        if (false == excludeEmbedded) {
            SchemaLocator locator = this.getSchemaLocator();
            Iterator iterator = locator.getEmbedded().listNames().iterator();

            while (iterator.hasNext()) {
                String name = (String) iterator.next();

                if (false == isScriptFile(name)) {
                    continue;
                }

                PropertyBag file = DocumentUtils.newResult();
                String fullPath = null;
                file.set("rsb:fullpath", fullPath);
                file.set("rsb:filename", name);
                files.add(name, file);
            }
        }

        return files.getItems();
    }

    private String stripExtension(String fileName) {
        // Keeps the part before the last occurrence of the searched character. A name where that
        // character is missing, or appears only at index 0, is returned whole.
        int dotIndex = fileName.lastIndexOf(46);

        if (dotIndex > 0) {
            fileName = fileName.substring(0, dotIndex);
        }

        return fileName;
    }

    private boolean isHidden(ItemEntry info) throws SqlException {
        boolean hidden = false;

        if (null != info.attributes && info.attributes.size() > 0) {
            Enumeration keys = info.attributes.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) info.attributes.get(key);
                // Keys are compared ignoring case. When several keys match, the last one
                // enumerated decides, and a value that does not read as a boolean counts as false.
                if (StringUtils.equalsIgnoreCase("IsHidden", key)) {
                    hidden = StringUtils.toBoolean(value, false);
                }
            }
        }

        return hidden;
    }

    private void addParameters(String catalog, String schema, String procedureName, List<PropertyBag> entries, List<ProcedureParameter> parameters) throws SqlException {
        // procedure starts as the requested name. A summary record replaces it with its title
        // without spaces, and that name applies to every parameter read after it.
        String procedure = procedureName;
        String name = null;
        String dataType = null;
        String description = null;
        String columnSize = null;
        String isArray = "false";
        String direction = null;
        int position = 0;
        PropertyBag entry = null;
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            entry = (PropertyBag) iterator.next();
            String type = entry.get("info:type");

            // A record with a null type is treated as a parameter, not a summary.
            if (null != type && type.equalsIgnoreCase("summary")) {
                procedure = entry.get("info:title");
                procedure = StringUtils.replace(procedure, " ", "");
            } else {
                name = entry.get("info:name");
                dataType = entry.get("info:datatype");
                description = entry.get("info:description");
                isArray = "false";
                boolean required = StringUtils.toBoolean(entry.get("info:required"), false);

                // A record named * is skipped and does not advance the position.
                if (false == name.equals("*")) {
                    if (true == name.endsWith("#")) {
                        name = name.substring(0, name.length() - 1);
                        isArray = "true";
                    }

                    columnSize = entry.get("info:columnsize");

                    // A missing column size defaults to "2000".
                    if (null == columnSize || columnSize.length() <= 0) {
                        columnSize = "2000";
                    }

                    String upperType = type == null ? null : type.toUpperCase();
                    // Input records get direction IN. All others take info:paramType, or
                    // RESULT_COLUMN when it is empty.
                    if (false == upperType.equalsIgnoreCase("input")) {
                        direction = entry.get("info:paramType");

                        if (true == StringUtils.isNullOrEmpty(direction)) {
                            direction = "RESULT_COLUMN";
                        }
                    } else {
                        direction = "IN";
                    }

                    ArrayList properties = new ArrayList();
                    this.addProperty(properties, "IsArray", isArray);

                    // Output records are also flagged IsResultOutput.
                    if (true == StringUtils.equalsIgnoreCase("output", type)) {
                        this.addProperty(properties, "IsResultOutput", "true");
                    }

                    String keys[] = entry.keys("other:*");

                    for (int keyIndex = 0; keyIndex < keys.length; ++keyIndex) {
                        this.addProperty(properties, keys[keyIndex], entry.get(keys[keyIndex]));
                    }

                    boolean useDefault = false;

                    // The catalog is replaced by the default when it is empty or when the
                    // connection does not support multiple catalogs. The schema follows the same
                    // rule below. The replacement lasts for the rest of the call.
                    if (true == StringUtils.isNullOrEmpty(catalog)) {
                        useDefault = true;
                    } else if (false == this.settings.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false)) {
                        useDefault = true;
                    }

                    if (true == useDefault) {
                        catalog = this.settings.getCatalogName();
                    }

                    useDefault = false;

                    if (true == StringUtils.isNullOrEmpty(schema)) {
                        useDefault = true;
                    } else if (false == this.settings.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false)) {
                        useDefault = true;
                    }

                    if (true == useDefault) {
                        schema = this.settings.getSchemaName();
                    }

                    // Positions count from 0 over the parameters added by this call, across all
                    // records.
                    ProcedureParameter parameter = SqlTypes.createParameter(catalog, schema, procedure, name, direction, required, dataType, columnSize, null, description, position++, properties);
                    parameters.add(parameter);
                }
            }
        }
    }

    private TableMetadata[] buildTables(String catalogPattern, String schemaPattern, String tableName, String[] types) throws Exception {
        SchemaMetadata[] schemas = this.getSchemasFor(catalogPattern, schemaPattern);
        List<PropertyBag> scriptFiles = this.getScriptFiles();
        // Holds the key of every script table, including tables later filtered out. Parent tables
        // with the same key are therefore not appended.
        Hashtable knownTables = new Hashtable();
        TableList tableList = new TableList();
        SchemaLocator locator = this.getSchemaLocator();

        for (PropertyBag bag : scriptFiles) {
            String fileName = bag.get("rsb:filename");

            // Only .rsd scripts become tables. Files that cannot be located or that have no info
            // are skipped.
            if (!StringUtils.endsWith(fileName, ".rsd", true)) {
                continue;
            }

            SchemaTable schemaTable = locator.locateObject(fileName);

            if (schemaTable == null) {
                continue;
            }

            ScriptFile doc = locator.toWorkbook(schemaTable);
            ItemEntry itemEntry = doc.getInfo();

            if (itemEntry == null) {
                continue;
            }

            String tblName;
            // For kind 2 the name is the info title without spaces. Other kinds use the file name
            // without its extension.
            if (schemaTable.kind == 2) {
                tblName = itemEntry.title.replace(" ", "");
            } else {
                tblName = stripExtension(fileName);
            }

            boolean hidden = false;
            ArrayList list = new ArrayList();
            String catalog_holder = null;
            String schema_holder = null;

            if (itemEntry.attributes == null || itemEntry.attributes.size() <= 0) {
            } else if (itemEntry.attributes.containsKey("isinternal")) {
                continue;
            } else {
                for (Enumeration enumeration = itemEntry.attributes.keys(); enumeration.hasMoreElements(); ) {
                    String key = (String) enumeration.nextElement();
                    String value = (String) itemEntry.attributes.get(key);

                    // IsHidden, catalog and schema are read from the attributes. Every other
                    // attribute becomes an other: property, and the one list is shared by all
                    // schema entries of this file.
                    if (StringUtils.equalsIgnoreCase("IsHidden", key)) {
                        hidden = StringUtils.toBoolean(value, false);
                    } else if (StringUtils.equalsIgnoreCase("catalog", key)) {
                        catalog_holder = value;
                    } else if (StringUtils.equalsIgnoreCase("schema", key)) {
                        schema_holder = value;
                    } else {
                        addProperty(list, "other:" + key, value);
                    }
                }
            }

            // The table type comes from the script's methods. A methods value that
            // resolveTableType rejects stops the whole listing with an exception.
            String type = resolveTableType(itemEntry.methods);
            boolean add = true;

            // The type filter and the name filter only decide whether a table is listed. The table
            // is still recorded in knownTables.
            if (types != null) {
                add = StringUtils.contains(types, type);
            }

            if (tableName != null && !StringUtils.equalsIgnoreCase(tableName, tblName)) {
                add = false;
            }

            String properties = null;
            if (!StringUtils.isNullOrEmpty(itemEntry.properties)) {
                properties = itemEntry.properties;
            }

            String description = "";

            if (!StringUtils.isNullOrEmpty(itemEntry.description)) {
                description = itemEntry.description;
            }

            for (SchemaMetadata schema : schemas) {
                String catalog = schema.getCatalog();
                String schema_nm  = schema.getSchema();

                // A script pinned to a catalog or schema appears only in the schema entries that
                // match it, ignoring case.
                if (!StringUtils.isNullOrEmpty(catalog_holder) && !StringUtils.equalsIgnoreCase(catalog_holder, catalog)) {
                    continue;
                }

                if (!StringUtils.isNullOrEmpty(schema_holder) && !StringUtils.equalsIgnoreCase(schema_holder, schema_nm)) {
                    continue;
                }

                TableMetadata table = new TableMetadata(catalog, schema_nm, tblName, type, properties, description, hidden, list);
                // Registering before the add check means a script Orders filtered out by type
                // still hides the parent's Orders.
                knownTables.put(tableKey(table), table);

                if (add) {
                    tableList.add(table);
                }
            }
        }
        // Script tables are sorted. The parent's tables follow in their own order, and only those
        // with a new key are kept.
        tableList.sort();
        List tables = tableList.toList();

        if (parent != null) {
            TableMetadata[] parent_tables = parent.getTables(catalogPattern, schemaPattern, tableName, types);
            if (parent_tables != null) {
                for (TableMetadata table : parent_tables) {
                    if (!knownTables.containsKey(tableKey(table))) {
                        tables.add(table);
                        knownTables.put(tableKey(table), table);
                    }
                }
            }
        }

        return (TableMetadata[]) tables.toArray(new TableMetadata[tables.size()]);
    }

    /**
     * The key is lower-cased, with empty parts left out: catalog Main, no schema and table Orders
     * give "main.orders". An InternalTableName property takes the place of the table name.
     */
    private static String tableKey(TableMetadata table) {
        StringBuilder builder = new StringBuilder();

        if (!StringUtils.isNullOrEmpty(table.getCatalog())) {
            builder.append(table.getCatalog() + ".");
        }
        if (!StringUtils.isNullOrEmpty(table.getSchema())) {
            builder.append(table.getSchema() + ".");
        }
        String name = table.getProperty("InternalTableName");
        if (null == name) {
            name = table.getTableName();
        }
        builder.append(name);
        return builder.toString().toLowerCase();
    }

    private static String resolveTableType(String methods) throws SqlException {
        String result = "VIEW";

        if (null != methods) {
            // Null or empty methods mean a read-only VIEW.
            if (methods.isEmpty()) {
                return "VIEW";
            }
        } else {
            return "VIEW";
        }
        // Without a comma, the methods must be GET, ignoring case. Any other single word, and even
        // "GET POST" without a comma, throws ConnectionException.
        if (false == methods.contains((CharSequence) ",")) {
            if (true == methods.equalsIgnoreCase("GET")) {
                result = "VIEW";
            } else {
                throw ExceptionFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
            }
        } else {
            String type = "TABLE";
            boolean hasGet = false;
            boolean hasGetDeleted = false;
            boolean hasPost = false;
            boolean hasMerge = false;
            boolean hasDelete = false;
            // The list is split on commas and spaces, and tokens are compared ignoring case.
            // Unknown tokens are ignored.
            String tokens[] = StringUtils.split(methods, true, ", ");
            String token;

            for (int i = 0, j = tokens.length; i < j; ++i) {
                token = tokens[i];

                if (true == token.equalsIgnoreCase("GET")) {
                    hasGet = true;
                } else if (true == token.equalsIgnoreCase("GETDELETED")) {
                    hasGetDeleted = true;
                } else if (true == token.equalsIgnoreCase("POST")) {
                    hasPost = true;
                } else if (true == token.equalsIgnoreCase("MERGE")) {
                    hasMerge = true;
                } else if (true == token.equalsIgnoreCase("DELETE")) {
                    hasDelete = true;
                }
            }

            // GET is required. "GET,GETDELETED" gives VIEW, "GET, POST" gives TABLE, and
            // "POST,DELETE" throws because GET is missing.
            if (true == hasGet) {
                type = "VIEW";

                if (true == hasPost || true == hasMerge || true == hasDelete) {
                    type = "TABLE";
                }
            } else {
                throw ExceptionFactory.create("ConnectionException", "Invalid method {0} found in the script.", new Object[]{methods});
            }

            if (true == type.equals("VIEW")) {
                result = "VIEW";
            } else {
                result = "TABLE";
            }
        }

        return result;
    }

    private static boolean isKnownKey(String key) {
        // The lookup ignores case. initKnownKeys must have run first, because a null array throws
        // here.
        for (int index = 0; index < KNOWN_INFO_KEYS.length; ++index) {
            if (StringUtils.equalsIgnoreCase(KNOWN_INFO_KEYS[index], key)) {
                return true;
            }
        }

        return false;
    }

    private static void initKnownKeys() {
        // Filled on first use and then kept for the life of the class.
        if (null == KNOWN_INFO_KEYS) {
            KNOWN_INFO_KEYS = new String[]{"info:type", "info:name", "info:datatype", "info:iskey", "info:isreadonly", "info:isnullable", "info:description", "info:columnsize", "info:scale", "info:references"};
        }
    }

    private static PropertyBag buildScriptInfo(ScriptFile document) throws SqlException {
        PropertyBag scriptInfo = DocumentUtils.newResult();

        ItemEntry info = document.getInfo();

        if (null != info) {
            // The info fields become rsb: keys, and each attribute becomes other:<name>.
            // loadScriptInfo and executeQuery read these keys.
            scriptInfo.set("rsb:opname", info.operationName);
            scriptInfo.set("rsb:methods", info.methods);
            scriptInfo.set("rsb:properties", info.properties);
            scriptInfo.set("rsb:description", info.description);

            if (null != info.attributes && info.attributes.size() > 0) {
                Enumeration keys = info.attributes.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) info.attributes.get(key);
                    scriptInfo.set("other:" + key, value);
                }
            }

        }

        if (null != document.root) {
            // Only calls that sit directly inside a top-level scope are scanned. Each set keyword
            // there is looked for its attr and value attributes.
            for (int index = 0; index < document.root.childCount(); ++index) {
                ParserContext scope = document.root.child(index);

                if (null != scope && scope.node instanceof ScopeEntry) {
                    for (int childIndex = 0; childIndex < scope.childCount(); ++childIndex) {
                        ParserContext call = scope.child(childIndex);

                        if (null != call && call.node instanceof SetKeyword) {

                            String attrName = null;
                            String attrValue = null;
                            Iterator iterator = call.items.iterator();
                            while (iterator.hasNext()) {
                                Object item = iterator.next();

                                if (item instanceof ScriptAttribute) {
                                    ScriptAttribute attribute = (ScriptAttribute) item;


                                    if (true == StringUtils.equalsIgnoreCase("attr", attribute.getName())) {
                                        attrName = attribute.getValue();
                                    } else if (true == StringUtils.equalsIgnoreCase("value", attribute.getName())) {
                                        attrValue = attribute.getValue();
                                    }
                                }
                            }

                            // A set is recorded only with a non-empty attr and a non-null value:
                            // attr Mode with value x gives set:Mode=x.
                            if (false == StringUtils.isNullOrEmpty(attrName) && null != attrValue) {
                                scriptInfo.set("set:" + attrName, attrValue);
                            }
                        }
                    }
                }
            }
        }

        return scriptInfo;
    }

    private static boolean isScriptFile(String fileName) throws SqlException {
        // Both extensions are matched ignoring case. Names that SqlTypes reports as built-in are
        // excluded even with a matching extension.
        if (false == StringUtils.endsWith(fileName, ".rsd", true) && false == StringUtils.endsWith(fileName, ".rsb", true)) {
            return false;
        }

        if (true == SqlTypes.isBuiltIn(fileName)) {
            return false;
        }

        return true;
    }

    private SchemaMetadata[] getSchemasFor(String catalog, String schema) throws Exception {
        List<SchemaMetadata> result = new ArrayList<SchemaMetadata>();
        String defaultCatalog = this.settings.getCatalogName();
        String defaultSchema = this.settings.getSchemaName();

        boolean multipleCatalogs = false;
        boolean multipleSchemas = false;
        // The four branches below depend on whether multiple catalogs or multiple schemas are
        // supported. An empty result makes buildTables and getProcedures list no script objects.
        multipleCatalogs = this.settings.isOptionEnabled(ConnectionProperty.SupportsMultipleCatalogs);
        multipleSchemas = this.settings.isOptionEnabled(ConnectionProperty.SupportsMultipleSchemas);

        if (multipleCatalogs && multipleSchemas) {

            CatalogMetadata[] tcatalogs = this.settings.listCatalogs();
            // When the catalog list is null, the loop runs once with a null catalog name, so
            // schemas are still listed without a catalog filter.
            int catalogCount = tcatalogs == null ? 1 : tcatalogs.length;

            for (int i = 0; i < catalogCount; ++i) {
                String catalogName = null;
                if (tcatalogs != null) {
                    catalogName = tcatalogs[i].getName();
                    // Continue if we are looking for a specific catalog
                    if (catalog != null && !StringUtils.equalsIgnoreCase(catalog, catalogName)) {
                        continue;
                    }
                }

                SchemaMetadata[] tschemas = this.settings.listSchemas(catalogName);
                for (int j = 0; tschemas != null && j < tschemas.length; ++j) {
                    SchemaMetadata schemaEntry = tschemas[j];
                    // If we are looking for a specific schema then move to
                    // next if the current one doesn't match
                    if (schema != null && !StringUtils.equalsIgnoreCase(schema, schemaEntry.getSchema())) {
                        continue;
                    }

                    // Get the qualified schema (with catalog name)
                    if (schemaEntry.getCatalog() == null) {
                        // A schema listed without a catalog is qualified with the catalog it was
                        // listed under.
                        schemaEntry = SchemaMetadata.qualify(
                                schemaEntry,
                                catalogName,
                                schemaEntry.getSchema());
                    }

                    result.add(schemaEntry);
                }
            }
        } else if (multipleCatalogs) {
            CatalogMetadata[] tcatalogs = this.settings.listCatalogs();
            if (tcatalogs != null && tcatalogs.length > 0) {
                for (CatalogMetadata catalogEntry : tcatalogs) {
                    // Continue if we are looking for a specific catalog or
                    // default schema
                    if ((catalog != null
                            && !StringUtils.equalsIgnoreCase(catalog, catalogEntry.getName()))
                            || (schema != null
                            && !StringUtils.equalsIgnoreCase(schema, defaultSchema))) {
                        continue;
                    }
                    result.add(new SchemaMetadata(catalogEntry.getName(), defaultSchema, null));
                }
            }
        } else if (multipleSchemas) {
            SchemaMetadata[] tschemas = this.settings.listSchemas(defaultCatalog);
            for (int i = 0; tschemas != null && i < tschemas.length; ++i) {
                SchemaMetadata schemaEntry = tschemas[i];
                // If we are looking for a specific catalog and it isn't
                // the default
                if (catalog != null && !StringUtils.equalsIgnoreCase(catalog, defaultCatalog)) {
                    continue;
                }
                // Get the qualified schema (with catalog name)
                if (schemaEntry.getCatalog() == null) {
                    schemaEntry = SchemaMetadata.qualify(
                            schemaEntry,
                            defaultCatalog,
                            schemaEntry.getSchema());
                }

                // If we are looking for a specific schema then move to next
                // if the current one doesn't match
                if (schema != null && !StringUtils.equalsIgnoreCase(schema, schemaEntry.getSchema())) {
                    continue;
                }

                result.add(schemaEntry);
            }
        } else {
            // Continue if we are looking for a specific catalog or default
            // schema
            if ((catalog != null && !StringUtils.equalsIgnoreCase(catalog, defaultCatalog))
                    || (schema != null && !StringUtils.equalsIgnoreCase(schema, defaultSchema))) {
            } else {

                result.add(new SchemaMetadata(defaultCatalog, defaultSchema, null));
            }
        }

        return result.toArray(new SchemaMetadata[result.size()]);
    }
}
