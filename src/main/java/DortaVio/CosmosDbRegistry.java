/*
 * Sets up, once at class load, the settings, dialect parser, named operation classes and SQL
 * function list for a Cosmos DB source, and builds the layered metadata reader. The static block
 * fills the shared `settings`, hands one `JsonSqlParser` instance both to those settings and to
 * `DialectRegistry`, maps fixed upper-case dotted keys to classes in `classRegistry`, and
 * registers each SQL function with `FunctionRegistry`. `buildPipeline` nests readers from the
 * inside out: `SystemScriptReader` inside `MetadataCache` inside `ScriptedSchemaMetadata`. It adds
 * a `TraceLog` layer only in trace mode and always ends with `FunctionScanner` on the outside.
 * Each layer is given the same connection object plus the layer beneath it.
 */
package DortaVio;

import java.sql.Types;
import java.util.Hashtable;

public class CosmosDbRegistry {

    /**
     * All classes must be registered here!
     */
    public static final Hashtable<String, Class> classRegistry = new Hashtable<String, Class>();

    public static final Hashtable<String, Class> fallbackRegistry = null;

    /**
     * Settings for CosmosDB connections.
     */
    public static final ProviderSettings settings = new ProviderSettings();

    static {

        //Pack all the settings in the Hashtable
        settings.set(ConnectionProperty.NormalizationOptions, "-ImplicitNaturalJoin, -RemoveDistinctIfColumnUnique");
        // Each option is stored under a `ConnectionProperty` key, and the value's type varies by
        // key. A key can take a boolean, a string, a string array, a strategy object or a `Class`
        // object, so code that reads these settings must expect that key's own value type.
        settings.set(ConnectionProperty.UseSSL, true);
        settings.set(ConnectionProperty.SourceResolvesAliases, true);
        settings.set(ConnectionProperty.PagingMode, new PagingStrategy());
        settings.set(ConnectionProperty.SupportsAccessMultipleIdSelect, true);
        // The only date pattern offered is an ISO-style timestamp with fractional seconds and a
        // zone suffix, wrapped in a one-element array.
        settings.set(ConnectionProperty.PreferredDateFormats, new String[]{"yyyy-MM-dd'T'HH:mm:ss.fff zzz"});
        settings.set(ConnectionProperty.ReportsGMTTime, true);
        // These names are listed as server-side functions. The much longer function list
        // registered below is a separate registration made through `FunctionRegistry`.
        settings.set(ConnectionProperty.ServerSideFunctions, new String[]{"SUM", "MIN", "MAX", "COUNT", "DOCUMENT"});
        settings.set(ConnectionProperty.SQLCapabilityCriteria, SqlPushdownAnalyzer.FULL);
        settings.set(ConnectionProperty.SupportsMultipleSchemas, true);
        settings.set(ConnectionProperty.FlexibleSchema, true);
        // Classes rather than instances are stored for `QueryEvaluation` and
        // `FunctionResolverExtension`, so whatever reads these keys has to create the objects
        // itself.
        settings.set(ConnectionProperty.QueryEvaluation, PartitionFilter.class);
        settings.set(ConnectionProperty.SourceResolvesFunctions, "WithPrecedence");
        settings.set(ConnectionProperty.FunctionResolverExtension, UdfFunctionFactory.class);
        // One parser object is created and shared. The same instance is stored as the connection
        // dialect and also passed to `DialectRegistry`, so both refer to one object.
        JsonSqlParser parser = new JsonSqlParser();
        settings.set(ConnectionProperty.Dialect, parser);

        DialectRegistry.register(parser);

        //Register all the classes
        classRegistry.put("RSSBUS.COREOPS.EXECOPERATION", CoreExecOperation.class);
        // Keys are full upper-case dotted names. `Hashtable` lookups are case-sensitive, so
        // callers must use exactly this form. A repeated `put` with the same key would silently
        // replace the earlier class.
        classRegistry.put("RSSBUS.COREOPS.LISTINDEXES", ListIndexesOperation.class);
        classRegistry.put("RSSBUS.COREOPS.CLEARMETADATACACHE", ClearMetadataCacheOperation.class);
        classRegistry.put("RSSBUS.COREOPS.INSTALLLICENSE", InstallLicenseOperation.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.SYSDATA", DocumentQueryExecutor.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.MULTITHREADSELECT", MultiThreadedQueryPager.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.SYSTABLES", CollectionTableProvider.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.SYSTABLECOLUMNS", DocumentQuery.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.SYSSCHEMAS", SchemasTable.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.SYSSPS", StoredProceduresTable.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.SYSSPPARAMS", ProcedureParameterLister.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.COSMOSDBEXECUTESP", StoredProcedureOperation.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.TESTCONNECTION", TestConnectionOperation.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.COSMOSDBCREATESCHEMA", CreateSchemaOperation.class);
        classRegistry.put("RSSBUS.COSMOSDBADOOPS.EXECUTEOPERATION", ExecuteOperation.class);


        //Math functions
        FunctionRegistry.register(new FunctionDefinition("ABS", Types.DOUBLE, 1, 1, false));
        // Each definition pairs a function name with a `java.sql.Types` code for its result, two
        // integers and a `false` flag. For most single-argument functions both integers are 1, and
        // PI uses 0 and 0.
        FunctionRegistry.register(new FunctionDefinition("CEILING", Types.INTEGER, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("FLOOR", Types.INTEGER, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("EXP", Types.DOUBLE, 1, 1, false));
        // LOG is one of the few entries whose two integers differ, here 1 and 2. The others are
        // the two CONCAT variants and ARRAY_CONTAINS/ARRAY_SLICE.
        FunctionRegistry.register(new FunctionDefinition("LOG", Types.DOUBLE, 1, 2, false));
        FunctionRegistry.register(new FunctionDefinition("LOG10", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ROUND", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("TRUNC", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("SQRT", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("SQUARE", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("POWER", Types.BIGINT, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("SIGN", Types.INTEGER, 1, 1, false));

        FunctionRegistry.register(new FunctionDefinition("ACOS", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ASIN", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ATAN", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ATN2", Types.DOUBLE, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("COS", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("COT", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("DEGREES", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("PI", Types.DOUBLE, 0, 0, false));
        FunctionRegistry.register(new FunctionDefinition("RADIANS", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("SIN", Types.DOUBLE, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("TAN", Types.DOUBLE, 1, 1, false));

        //Type checking/service functions
        FunctionRegistry.register(new FunctionDefinition("IS_ARRAY", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_BOOL", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_NULL", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_NUMBER", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_OBJECT", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_STRING", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_DEFINED", Types.BOOLEAN, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_PRIMITIVE", Types.BOOLEAN, 1, 1, false));

        //String functions
        FunctionRegistry.register(new FunctionDefinition("LENGTH", Types.INTEGER, 1, 1, false));
        // CONCAT and ARRAY_CONCAT both use the widest pair in this table, 2 and 10.
        FunctionRegistry.register(new FunctionDefinition("CONCAT", Types.VARCHAR, 2, 10, false));
        FunctionRegistry.register(new FunctionDefinition("SUBSTRING", Types.VARCHAR, 3, 3, false));
        FunctionRegistry.register(new FunctionDefinition("STARTSWITH", Types.BOOLEAN, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("ENDSWITH", Types.BOOLEAN, 2, 2, false));        
        FunctionRegistry.register(new FunctionDefinition("CONTAINS", Types.BOOLEAN, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("INDEX_OF", Types.INTEGER, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("LEFT", Types.VARCHAR, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("RIGHT", Types.VARCHAR, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("LTRIM", Types.VARCHAR, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("RTRIM", Types.VARCHAR, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("LOWER", Types.VARCHAR, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("UPPER", Types.VARCHAR, 1, 1, false));

        FunctionRegistry.register(new FunctionDefinition("REPLACE", Types.VARCHAR, 3, 3, false));
        FunctionRegistry.register(new FunctionDefinition("REPLICATE", Types.VARCHAR, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("REVERSE", Types.VARCHAR, 1, 1, false));

        //Array functions
        FunctionRegistry.register(new FunctionDefinition("ARRAY_LENGTH", Types.INTEGER, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ARRAY_CONTAINS", Types.BOOLEAN, 2, 3, false));
        FunctionRegistry.register(new FunctionDefinition("ARRAY_CONCAT", Types.VARCHAR, 2, 10, false));
        FunctionRegistry.register(new FunctionDefinition("ARRAY_SLICE", Types.VARCHAR, 2, 3, false));
    }

    /**
     * The parameter `settings` hides the static `ProviderSettings` field of the same name, so
     * every `settings` inside this method is the `DbConnection` argument. `run_mode` is compared
     * by reference to `RunMode.TRACE`, and any other value, including null, takes the non-trace
     * path.
     */
    public static MetadataReader buildPipeline(DbConnection settings, RunMode run_mode) {

        if (run_mode == RunMode.TRACE) {
            // In trace mode, a `TraceLog` sits between the scripted schema layer and the outer
            // `FunctionScanner`. Calls from `FunctionScanner` therefore pass through the trace
            // layer before reaching the schema layers.
            MetadataCache dataTable = new MetadataCache(settings, new SystemScriptReader(settings));
            ScriptedSchemaMetadata sqlDecorator = new ScriptedSchemaMetadata(settings, dataTable);
            TraceLog schemaProvider = new TraceLog(settings, sqlDecorator);
            return new FunctionScanner(settings, schemaProvider);
        }

        // Outside trace mode the chain is one layer shorter, and `FunctionScanner` wraps
        // `ScriptedSchemaMetadata` directly.
        MetadataCache dataTable = new MetadataCache(settings, new SystemScriptReader(settings));
        ScriptedSchemaMetadata sqlDecorator = new ScriptedSchemaMetadata(settings, dataTable);
        return new FunctionScanner(settings, sqlDecorator);
    }


}
