/*
 * Looks up the procedure's parameters, using the EXEC procedure name or the first space-separated
 * word of the SQL. The partitionkey parameter supplies the key value and, from its attributes, the
 * procedure id, the collection and possibly the schema. Every other parameter's value is escaped
 * and added to a JSON array. The database id is then resolved, and a signed POST with token, body,
 * date header and URL built from the account endpoint is handed to context.execute with a
 * QueryPageHandler.
 */
package DortaVio;

/**
 * Runs a stored procedure call as a POST request; other statements are
 * rejected.
 */
public class StoredProcedureOperation 
        extends SqlTranslator
        implements Command
{
    /**
     * The resource type given to getAuthToken when signing the request.
     */
    private static final String SPROCS_TYPE = "sprocs";

    @Override
    public void execute(QueryContext2 context) throws SqlException
    {
        // Runs before anything below reads query, properties or connection.
        initialize(context);

        if (query.isProcedureCall())
        {
            ProcedureParameter[] params;
            
            try
            {
                if (query.getStatementType() == StatementType.EXEC)
                {
                    params = this.connection.getProcedureParameters("",
                            "",query.getProcedure().getName());
                }
                else
                {
                    String name = query.getSql();

                    if (!StringUtils.isNullOrEmpty(name))
                    {
                        // Example: "myproc @a, @b" gives "myproc".
                        name = StringUtils.split(name, " ")[0];
                    }

                    params = this.connection.getProcedureParameters("",
                            "", name);
                }
            }
            catch (Exception e)
            {
                // Any metadata failure is rethrown wrapped in HttpRuntimeException.
                throw new HttpRuntimeException(e);
            }
            
            String schemaId = this.connection.getProperty("schema");
            // These stay empty if no parameter is named partitionkey, and the URL then ends in
            // "/colls//sprocs/".
            String sprocName = "";
            String sprocCollection = "";
            String partitionKey = "";
            StringBuilder params2 = new StringBuilder();

            for (ProcedureParameter param : params)
            {
                 // Null when the caller set no property for this parameter.
                 String value = properties.get(param.getName());
                 
                if (StringUtils.areEqual(param.getName(), "partitionkey")) 
                {
                    if (!StringUtils.isNullOrEmpty(value))
                    {
                        partitionKey = value;
                    }
                    else 
                    {
                        throw ErrorFactory2.create( 
                                "500",  
                                "Partition key value parameter is required in order to execute the operation.",
                                new Object[]
                                {
                                });
                    }

                    sprocName = param.getAttribute("OTHER:SPRID");
                    sprocCollection = param.getAttribute("OTHER:SPCOL");

                    // Example: key abc is stored as ["abc"].
                    properties.set("partitionkey", "[\"" + partitionKey + "\"]");

                    if (StringUtils.isNullOrEmpty(schemaId))
                    {
                        schemaId = param.getSchema();
                    }
                }
                else
                {
                    if (params2.length() != 0)
                    {
                        params2.append(",");
                    }

                    // Values follow the metadata order: a"b and c give "a\"b","c". A null value is
                    // appended as the text "null" inside the quotes.
                    params2.append("\"").append(escapeJsonString(value)).append("\"");
                }
            }

            // The base setup runs first; the initOpSettings call below then replaces opSettings
            // with raw-flattened JSON settings.
            super.initOpSettings(context);
            // schemaId comes from the connection's schema property, or else from the partitionkey
            // parameter's schema.
            String databaseRid = getSchemaRid(schemaId);
            String collectionRid = sprocCollection;

            initOpSettings(context);

            properties.set("issp", "true");

            // Signs a POST on the lower-cased procedure name.
            String tokenHeader = getAuthToken("POST", sprocName.toLowerCase(), SPROCS_TYPE);

            properties.set("token", tokenHeader);
            properties.set("postdata", "[" + params2.toString() + "]");
            properties.set("repeatelementxpath", "/");
            properties.set("x-ms-date", dateHeader);
            properties.set("requesttype", "POST");
            
            // Example: endpoint E, database D, collection C and procedure S give
            // E/dbs/D/colls/C/sprocs/S.
            String procUrl =  accountEndpoint + "/dbs/" + databaseRid + "/colls/" + collectionRid + "/sprocs/" + sprocName; 

            properties.set("url", procUrl);
            
            this.context.execute(new QueryPageHandler(), properties, null);
        }
        else
        {
            throw ErrorFactory2.create( 
                    "500",  
                    "Currently only stored procedures are supported.",
                    new Object[]
                    {
                    });
        }
    }
    
    private static String escapeJsonString(String value)
    {
        if (value == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (char c : value.toCharArray())
        {
            if (c == '"' || c == '\\')
            {
                sb.append('\\').append(c);
            }
            else if (c < 0x20)
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    @Override
    public String prepareQuery()
    {
        // No SQL text is prepared, since execute builds an HTTP request instead.
        return null;
    }

    @Override
    protected void initOpSettings(QueryContext2 context) throws SqlException
    {
        opSettings = new JsonOpSettings(context);
        opSettings.setFlattenMode(FlattenMode.RAW);
        // Publishes the settings on the context under "opSettings".
        this.context.setAttribute("opSettings", opSettings);
    }
}
