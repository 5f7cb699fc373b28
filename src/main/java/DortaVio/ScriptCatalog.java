/*
 * Serves built-in script definitions for a named catalog, keyed by script file name. A static
 * initializer fills one shared map per catalog once, when the class loads. forName and getDefault
 * return a new instance whose map field points at that shared map. The instance methods look
 * scripts up by upper-cased name or list the names. Entries ending in .RSD describe system tables
 * with their columns and inputs, and entries ending in .RSB describe callable operations with
 * their inputs and outputs.
 */
package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

public class ScriptCatalog {
    /**
     * Scripts for this instance, keyed by upper-case file name such as "SYS_TABLES.RSD". forName
     * replaces this map with a catalog's shared map. For an unknown catalog it stays as this empty
     * map, so every lookup returns null.
     */
    private Hashtable<String, String> tables = new Hashtable<String, String>();
    
    /**
     * Every catalog's script map, keyed by upper-cased catalog name and filled only by the static
     * initializer. forName hands the inner maps to instances by reference, so all instances for
     * one catalog share the same map object. Hashtable accepts no null keys or values.
     */
    private static Hashtable<String, Hashtable<String, String>> catalogs = new Hashtable<String, Hashtable<String, String>>();

    static {
        // The catalog is stored under the upper-cased form "COSMOSDB", which is what forName looks
        // up after upper-casing its argument.
        String catalog = "CosmosDB";
       
        Hashtable<String, String> scripts = new Hashtable<String, String>();
        // The map is registered before it is filled; the catalog table holds a reference to it, so
        // the put calls that follow still land in the registered map.
        catalogs.put(catalog.toUpperCase(), scripts);
        // Stored-procedure script: it accepts any input name and any output name, and pushes the
        // result of the execute-stored-procedure operation.
        scripts.put("SYS_CALL.RSD",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_call\"  description=\"This is a system table which allows you call a stored procedure. Normally you do not use this table directly.\">" +
                                                "  <input  name=*              description=\"The query we want to execute.\"/>" +
                                                "  <output name=*              desc='The query result.'/>" +
                                                "  </rsb:info>" +
                                                "  <rsb:push op=\"cosmosdbadoCosmosDbExecuteSP\"/>" +
                                                "</rsb:script>  ");
        // Connection test script: it declares no columns or inputs and only calls the
        // test-connection operation, using rsb:call rather than rsb:push.
        scripts.put("SYS_CONNECT.RSD",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that you can use to test a connection.\">" +
                                                "  </rsb:info>" +
                                                "  " +
                                                "  <rsb:call op=\"cosmosdbadoTestConnection\" />" +
                                                "</rsb:script>" );
        // Data script dispatched by request method. GET goes to the multi-threaded select
        // operation, while POST, MERGE and DELETE all go to the same sys-data operation. Each
        // block passes the request's _input item along. Each method has its own nested rsb:script
        // block inside the outer one.
        scripts.put("SYS_DATA.RSD",     "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified CosmosDB. Normally you do not use this table directly.\">" +
                                                "    <input name=\"*\" desc=\"Input varies depending on the table.\" />" +
                                                "    <input name=\"Table\" desc=\"The name of the table.\" />" +
                                                "  </rsb:info>" +
                                                "  " +
                                                "  <rsb:script method=\"GET\">" +
                                                "    <rsb:push op=\"cosmosdbadoMultiThreadSelect\" input=\"_input\"/>" +
                                                "  </rsb:script>" +
                                                "  <rsb:script method=\"POST\">" +
                                                "    <rsb:push op=\"cosmosdbadoSysData\" input=\"_input\"/>" +
                                                "  </rsb:script>" +
                                                "  <rsb:script method=\"MERGE\">" +
                                                "    <rsb:push op=\"cosmosdbadoSysData\" input=\"_input\"/>" +
                                                "  </rsb:script>" +
                                                "  " +
                                                "  <rsb:script method=\"DELETE\">" +
                                                "    <rsb:push op=\"cosmosdbadoSysData\" input=\"_input\"/>" +
                                                "  </rsb:script>" +
                                                "  </rsb:script>" );
        // Index listing: it declares nine columns, with IsUnique and IsPrimary typed boolean and
        // the rest untyped, and takes TableName as input. It pushes the core-prefixed index
        // operation rather than one of the cosmosdbado-prefixed operations most scripts here use.
        scripts.put("SYS_INDEXES.RSD",    "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">" +
                                                "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />" +
                                                "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />" +
                                                "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />" +
                                                "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />" +
                                                "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />" +
                                                "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>" +
                                                "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />" +
                                                "    <attr name=\"Type\"                         desc=\"The type of the column.\" />" +
                                                "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />" +
                                                "    " +
                                                "    <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />" +
                                                "  </rsb:info>" +
                                                "  <rsb:push op=\"coreListIndexes\" />" +
                                                "</rsb:script>" );
        // Schema listing with a single Rid column and a handler only for GET; no other method has
        // a block here.
        scripts.put("SYS_SCHEMAS.RSD",  "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_schemas\" description=\"This lists the available schemas.\">" +
                                                "    <attr name=\"Rid\" />" +
                                                "  </rsb:info>" +
                                                "  " +
                                                "  <rsb:script method=\"GET\">" +
                                                "    <rsb:push op=\"cosmosdbadoSysSchemas\"/>" +
                                                "  </rsb:script>" +
                                                "</rsb:script>" );
        // Procedure parameter metadata, filtered by the procedureName input; it pushes its
        // operation directly, without a per-method block.
        scripts.put("SYS_SPPARAMS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_spparams\" description=\"This is a system table that lists the metadata of the procedure parameters.\">" +
                                                "    <input name=\"procedureName\" description=\"The name of the procedure to describe.\"/>" +
                                                "  </rsb:info>" +
                                                "  <rsb:push op=\"cosmosdbadoSysSpParams\"/>" +
                                                "</rsb:script>" );
        // Procedure listing: it accepts a procedureName input and any output name, and pushes the
        // procedures operation.
        scripts.put("SYS_SPS.RSD",      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_procedures\" description=\"This lists the available procedures.\">" +
                                                "    <input name=\"procedureName\" description=\"The name of procedures\"/>" +
                                                "    <output name=* desc='The parameter of procedures.'/>" +
                                                "  </rsb:info>" +
                                                "  " +
                                                "  <rsb:push op=\"cosmosdbadoSysSps\"/>" +
                                                "</rsb:script>" );
        // Column listing for a table: five columns and three inputs (table, catalog and schema
        // name), served only for GET.
        scripts.put("SYS_TABLECOLUMNS.RSD","<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_tablecolumns\" description=\"This scripts lists the table columns.\">" +
                                                "    <attr  name=\"ColumnName\"         desc=\"The name of the column.\" />" +
                                                "    <attr  name=\"IsKey\"              desc=\"Whether or not the column is a key.\"  />" +
                                                "    <attr  name=\"SystemDataType\"     desc=\"The data type of the column.\" />" +
                                                "    <attr  name=\"IsReadOnly\"         desc=\"Whether or not the column is read-only.\" />" +
                                                "    <attr  name=\"Description\"        desc=\"The description of the column.\" />" +
                                                "    <input name=\"TableName\"          desc=\"The table name for which to list columns.\" />" +
                                                "    <input name=\"CatalogName\"        desc=\"The catalog name for which to list columns.\" />" +
                                                "    <input name=\"SchemaName\"         desc=\"The schema name for which to list columns.\" />" +
                                                "  </rsb:info>" +
                                                "  " +
                                                "  <rsb:script method=\"GET\">" +
                                                "    <rsb:push op=\"cosmosdbadoSysTableColumns\"/>" +
                                                "  </rsb:script>" +
                                                "</rsb:script>" );
        // Table listing: six attributes, of which only TableName carries a description, with
        // optional CatalogName and SchemaName inputs, served only for GET.
        scripts.put("SYS_TABLES.RSD",    "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">" +
                                                "  <attr  name=\"Id\" />" +
                                                "  <attr  name=\"SchemaName\" />" +
                                                "  <attr  name=\"CatalogName\" />" +
                                                "  <attr  name=\"Type\" />" +
                                                "  <attr  name=\"TableType#\" />" +
                                                "  <attr  name=\"TableName\"      desc=\"The name of the table.\" />" +
                                                "  <input name=\"CatalogName\"    desc=\"The catalog name for which to list tables.\" />" +
                                                "  <input name=\"SchemaName\"     desc=\"The schema name for which to list tables.\" />" + 
                                                "  </rsb:info>" +
                                                "  " +
                                                "  <rsb:script method=\"GET\">" +
                                                "    <rsb:push op=\"cosmosdbadoSysTables\"/>" +
                                                "  </rsb:script>" +
                                                "</rsb:script>" );
        
        // Operation that inserts a whole JSON document. It takes four required inputs (database,
        // table, partition key and document) and declares a Success output. It sets OperationName
        // to AddDocument and constraintType to insert before the call, so both values are in place
        // when the execute operation runs. It then pushes the toout item the call produces.
        scripts.put("ADDDOCUMENT.RSB",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                    "  <rsb:info title=\"AddDocument\" description=\"Insert entire JSON string to CosmosDB.\">" +
                                                    "\t    \t<input  name=\"Database\"        required=\"true\"  desc=\"Name of the database.\"  />" +
                                                    "\t<input  name=\"Table\"           required=\"true\"  desc=\"Name of the table.\"  />" +
                                                    "    <input  name=\"PartitionKey\"    required=\"true\"  desc=\"Partition key value of the table.\" />" +
                                                    "     <input  name=\"Document\"    \t   required=\"true\"  desc=\"The JSON string to be inserted.\" />" +
                                                    " " +
                                                    "\t\t<output name=\"Success\"      desc=\"Returns true if the operation is successful.\" />" +
                                                    "   </rsb:info>" +
                                                    "   <rsb:set attr=\"OperationName\"    value=\"AddDocument\" />" +
                                                    "   <rsb:set attr=\"constraintType\"   value=\"insert\"/>" +
                                                    "   <rsb:call op=\"cosmosdbadoExecuteOperation\" out=\"toout\">" +
                                                    "    <rsb:push item=\"toout\" />" +
                                                    "  </rsb:call>" +
                                                    "    " +
                                                    "</rsb:script>" );

        // Operation that builds the query text "call CreateSchema (?, ?, ?)" and then adds three
        // param# values. The set lines follow the placeholder order: SchemaName first, TableName
        // second, FileName third. They must stay in step with the ? positions if either is
        // changed.
        scripts.put("CREATESCHEMA.RSB",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                    "  <rsb:info title=\"CreateSchema\"" +
                                                    "    desc=\"Creates a schema file for the collection.\">" +
                                                    "    <input  name=\"SchemaName\"       desc=\"The schema of the collection.\"          required=\"True\"/>" +
                                                    "    <input  name=\"TableName\"        desc=\"The name of the collection.\"            required=\"True\"/>" +
                                                    "    <input  name=\"FileName\"         desc=\"The full name of the generated schema.\" required=\"True\"/>" +
                                                    "    <output name=\"Result\"           desc=\"Returns Success or Failure.\"/>" +
                                                    "  </rsb:info>" + 
                                                    "  " +
                                                    "  <rsb:set attr=\"query\"  value=\"call CreateSchema (?, ?, ?)\" />" +
                                                    "  <rsb:set attr=\"param#\" value=\"[_input.SchemaName]\" />" +
                                                    "  <rsb:set attr=\"param#\" value=\"[_input.TableName]\" />" +
                                                    "  <rsb:set attr=\"param#\" value=\"[_input.FileName]\" />" +
                                                    "  " +
                                                    "  <rsb:call op=\"cosmosdbadoCosmosDbCreateSchema\" out=\"toout\">" +
                                                    "    <rsb:push item=\"toout\"/>" +
                                                    "  </rsb:call>" +
                                                    "</rsb:script>" );
        
        // Hidden operation (other:ishidden) taking a product key and a file location, both
        // required, and pushing the core install operation.
        scripts.put("SYS_ACTIVATELICENSE.RSB",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                    "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" +
                                                    "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" +
                                                    "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
                                                    "  </rsb:info>" +
                                                    "  <rsb:push op=\"coreInstallLicense\"/>" +
                                                    "</rsb:script>" );
        
        // Hidden operation whose CacheType input lists six values, from All to
        // ProcedureParameters, and whose Name input names a single table or procedure.
        scripts.put("SYS_CLEARMETADATACACHE.RSB",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                    "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" +
                                                    "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" +
                                                    "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" +
                                                    "  </rsb:info>" +
                                                    "  <rsb:push op=\"coreClearMetadataCache\"/>" +
                                                    "</rsb:script>" );
        
        // Hidden operation that pushes the same core install operation as the activation script,
        // but with name, email and file location inputs instead of a product key.
        scripts.put("SYS_INSTALLTRIALLICENSE.RSB",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                    "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" +
                                                    "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" +
                                                    "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" +
                                                    "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
                                                    "  </rsb:info>" +
                                                    "  <rsb:push op=\"coreInstallLicense\"/>" +
                                                    "</rsb:script>" );
        
        // Internal table (other:isinternal) with one string column, NextPageToken, of size 255 and
        // marked as an api_call extension. It declares no operation to call or push.
        scripts.put("SYS_EXTENSIONCOLUMNS.RSD",   "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
                                                "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" +
                                                "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" +
                                                "  </rsb:info>" +
                                                "</rsb:script>");
    }
    
    /**
     * Private, so instances come only from forName and getDefault.
     */
    private ScriptCatalog() {}
    
    /**
     * Returns the script text for a name, matched case-insensitively by upper-casing, or null when
     * the name is null, empty or unknown. For example, "sys_tables.rsd" finds the SYS_TABLES.RSD
     * entry, while "sys_tables" without the extension returns null.
     */
    public String getTable(String name) {
        String script = null;
        
        if (name != null && name.length() > 0) {
            String key = name.toUpperCase();
            if (tables.containsKey(key)) {
                script = tables.get(key);
            }
        }
        
        return script;
    }
    
    /**
     * True exactly when getTable finds a script, so the same null, empty and case rules apply.
     */
    public boolean hasTable(String name) {
        return getTable(name) != null;
    }
    
    /**
     * Copies the map's keys into an array in the map's own enumeration order, which Hashtable does
     * not define; listNames gives a sorted list instead. The array is sized from size() before the
     * keys are read, and an empty catalog gives an empty array.
     */
    public String[] getTableNames() {
        Enumeration<String> names = tables.keys();
        String[] result = new String[tables.size()];
        
        int index = 0;
        while (names.hasMoreElements()) {
            result[index++] = names.nextElement();
        }
        
        return result;
    }

    /** The names of the scripts, sorted. */
    public java.util.List<String> listNames() {
        // Copies the keys into a new list before sorting, so the sort never touches the shared
        // map. Keys are stored upper-case, so they sort by their upper-case text.
        java.util.List<String> names = new java.util.ArrayList<String>(tables.keySet());
        java.util.Collections.sort(names);
        return names;
    }

    /**
     * Shortcut for forName with the only catalog the static initializer registers.
     */
    public static ScriptCatalog getDefault() throws SqlException {
        return forName("CosmosDB");
    }
    
    /**
     * Looks the catalog up by upper-cased name, so "cosmosdb" and "CosmosDB" give the same
     * scripts. An unknown name still returns an instance, with an empty map, and a null name
     * throws NullPointerException from toUpperCase. Each call creates a new instance, but all
     * instances for one catalog share its script map.
     */
    public static ScriptCatalog forName(String catalog) throws SqlException {
        String key = catalog.toUpperCase();
        
        ScriptCatalog cat = new ScriptCatalog();
        if (catalogs.containsKey(key)) {
            cat.tables = catalogs.get(key);
        }
        
        return cat;
    }
}
