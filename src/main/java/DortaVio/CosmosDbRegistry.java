package DortaVio;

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
        settings.set(ConnectionProperty.UseSSL, true);
        settings.set(ConnectionProperty.SourceResolvesAliases, true);
        settings.set(ConnectionProperty.PagingMode, new PagingStrategy());
        settings.set(ConnectionProperty.SupportsAccessMultipleIdSelect, true);
        settings.set(ConnectionProperty.PreferredDateFormats, new String[]{"yyyy-MM-dd'T'HH:mm:ss.fff zzz"});
        settings.set(ConnectionProperty.ReportsGMTTime, true);
        settings.set(ConnectionProperty.ServerSideFunctions, new String[]{"SUM", "MIN", "MAX", "COUNT", "DOCUMENT"});
        settings.set(ConnectionProperty.SQLCapabilityCriteria, SqlPushdownAnalyzer.FULL);
        settings.set(ConnectionProperty.SupportsMultipleSchemas, true);
        settings.set(ConnectionProperty.FlexibleSchema, true);
        settings.set(ConnectionProperty.QueryEvaluation, PartitionFilter.class);
        settings.set(ConnectionProperty.SourceResolvesFunctions, "WithPrecedence");
        settings.set(ConnectionProperty.FunctionResolverExtension, UdfFunctionFactory.class);
        JsonSqlParser parser = new JsonSqlParser();
        settings.set(ConnectionProperty.Dialect, parser);

        DialectRegistry.register(parser);

        //Register all the classes
        classRegistry.put("RSSBUS.COREOPS.EXECOPERATION", CoreExecOperation.class);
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
        FunctionRegistry.register(new FunctionDefinition("ABS", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("CEILING", 4, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("FLOOR", 4, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("EXP", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("LOG", 8, 1, 2, false));
        FunctionRegistry.register(new FunctionDefinition("LOG10", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ROUND", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("TRUNC", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("SQRT", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("SQUARE", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("POWER", -5, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("SIGN", 4, 1, 1, false));

        FunctionRegistry.register(new FunctionDefinition("ACOS", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ASIN", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ATAN", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ATN2", 8, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("COS", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("COT", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("DEGREES", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("PI", 8, 0, 0, false));
        FunctionRegistry.register(new FunctionDefinition("RADIANS", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("SIN", 8, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("TAN", 8, 1, 1, false));

        //Type checking/service functions
        FunctionRegistry.register(new FunctionDefinition("IS_ARRAY", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_BOOL", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_NULL", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_NUMBER", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_OBJECT", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_STRING", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_DEFINED", 16, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("IS_PRIMITIVE", 16, 1, 1, false));

        //String functions
        FunctionRegistry.register(new FunctionDefinition("LENGTH", 4, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("CONCAT", 12, 2, 10, false));
        FunctionRegistry.register(new FunctionDefinition("SUBSTRING", 12, 3, 3, false));
        FunctionRegistry.register(new FunctionDefinition("STARTSWITH", 16, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("ENDSWITH", 16, 2, 2, false));        
        FunctionRegistry.register(new FunctionDefinition("CONTAINS", 16, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("INDEX_OF", 4, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("LEFT", 12, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("RIGHT", 12, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("LTRIM", 12, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("RTRIM", 12, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("LOWER", 12, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("UPPER", 12, 1, 1, false));

        FunctionRegistry.register(new FunctionDefinition("REPLACE", 12, 3, 3, false));
        FunctionRegistry.register(new FunctionDefinition("REPLICATE", 12, 2, 2, false));
        FunctionRegistry.register(new FunctionDefinition("REVERSE", 12, 1, 1, false));

        //Array functions
        FunctionRegistry.register(new FunctionDefinition("ARRAY_LENGTH", 4, 1, 1, false));
        FunctionRegistry.register(new FunctionDefinition("ARRAY_CONTAINS", 16, 2, 3, false));
        FunctionRegistry.register(new FunctionDefinition("ARRAY_CONCAT", 12, 2, 10, false));
        FunctionRegistry.register(new FunctionDefinition("ARRAY_SLICE", 12, 2, 3, false));
    }

    public static MetadataReader buildPipeline(DbConnection settings, RunMode run_mode) {

        if (run_mode == RunMode.TRACE) {
            MetadataCache dataTable = new MetadataCache(settings, new SystemScriptReader(settings));
            ScriptedSchemaMetadata sqlDecorator = new ScriptedSchemaMetadata(settings, dataTable);
            TraceLog schemaProvider = new TraceLog(settings, sqlDecorator);
            return new FunctionScanner(settings, schemaProvider);
        }

        MetadataCache dataTable = new MetadataCache(settings, new SystemScriptReader(settings));
        ScriptedSchemaMetadata sqlDecorator = new ScriptedSchemaMetadata(settings, dataTable);
        return new FunctionScanner(settings, sqlDecorator);
    }


}
