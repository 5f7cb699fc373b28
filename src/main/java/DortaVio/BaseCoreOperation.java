/*
 * Base CoreOperation that binds to a QueryContext2 in initialize. It takes the connection, parsed
 * query and property bag from the context and resolves the table name. It then runs the
 * onInitialize and registerOperators hooks and loads column metadata for SELECT, INSERT, UPDATE
 * and DELETE statements. executeQuery swaps a temporary SELECT into the context's "query"
 * attribute for one execute call and returns the single row's "response" property. format writes a
 * Hashtable of FilterClause values as XML or JSON. Subclasses adjust behaviour by overriding
 * onInitialize and by setting the public handler fields there, before initialize reads them.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class BaseCoreOperation implements CoreOperation
{

    /**
     * Shared "other:" property keys; within this class only AGGREGATE is read, by format, to
     * choose plain JSON output for a filter clause.
     */
    public static final String INTERNAL_NAME = "other:internalname";
    public static final String MIRROR = "other:mirror";
    public static final String AGGREGATE = "other:aggregate";
    public static final String DELIMITED_XPATH = "other:delimitedxpath";
    public static final String FILTERABLE = "other:filterable";
    public static final String SORTABLE = "other:sortable";
    public static final String SUPPORTED_OPERATORS = "other:supportedoperators";
    public static final String VALUES = "other:values";

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String FILTER_NAME = "other:filtername";

    /**
     * These static path arrays are shared by every instance and handed to StringUtils.applyPaths
     * at the end of initialize; the ones left null are passed through as null.
     */
    protected static String[] ERROR_MESSAGE_PATH = new String[] {"/json/error/message"};
    protected static String[] ERROR_CODE_PATH = new String[] {"/json/error/code"};
    protected static String[] responsePaths = null;
    protected static String[] resultPaths = null;
    protected static String countPath = null;
    protected static String[] dataPaths = null;
    protected static String[] nextPaths = null;
    protected static String totalPath = null;

    /**
     * Set by initialize from the context; subclasses should read these only after it has run.
     */
    public QueryContext2 context;
    public Connection2 connection;
    public ParsedStatement query;
    public PropertyBag properties;
    public JsonOpSettings opSettings;
    /**
     * Starts empty and is replaced wholesale by loadColumns, so a reference taken before loading
     * still points at the old, empty list.
     */
    public ResultColumnList columns = new ResultColumnList();
    public String tableName;
    public String namePrefix = "";
    public TableInfo fieldMapping;
    public String attribute;
    public String aggregateName;
    public String delimitedName;
    public DataHandler dataHandler;
    public Initializer initializer;
    public RequestHandler operatorRegistry;
    
    protected ArrayList<PropertyBag> resultRows = new ArrayList<PropertyBag>();
    
    public LogWriter logWriter;

    @Override
    public void initialize( QueryContext2 context ) throws SqlException
    {

        this.context = context;
        // Both values come from context attributes by name, so a cast fails with
        // ClassCastException if the caller stored other types under those keys.
        connection = (Connection2)context.getAttribute( "connection" );
        query = (ParsedStatement)context.getAttribute( "query" );
        properties = context.getProperties();

        StringUtils.applySettings( context.getSettings(), properties, false );

        // Prefers the table named in the parsed statement and falls back to the "tablename"
        // property when there is no query or no statement.
        tableName = query != null && query.getStatement() != null ? query.getStatement()
                .getTableName() : properties.get( "tablename" );

        // The hook runs before opSettings is defaulted, the initializer is called, operators are
        // registered and columns are loaded, so a subclass can set opSettings, initializer,
        // dataHandler or operatorRegistry here and have them used.
        onInitialize();

        registerOperators();

        if( opSettings == null )
        {
            opSettings = new JsonOpSettings();
        }
        if( initializer != null )
            initializer.initialize( context, connection, properties );

        // Column loading is skipped for a missing query, a procedure call or a direct connection;
        // any other statement must be one of the four supported types or initialization fails with
        // an error naming the type.
        if( query == null || query.isProcedureCall() || connection.isDirect() )
        {
            // do nothing
        } else
        {
            if( isSupportedStatement( query.getType() ) )
            {
                loadColumns();
            } else
            {
                throw ErrorMessages.createErrorWithArgs( "Generic Core",
                        "The SQL statement '{0}' is not supported.",
                        new String[] {ColumnCatalog.typeName( query.getType() )} );
            }
        }
        // Copies the "_op" option into the properties before the error and data paths are applied
        // to them.
        properties.set( "_op", context.getOptions().get( "_op" ) );
        StringUtils.applyPaths( properties, ERROR_MESSAGE_PATH, ERROR_CODE_PATH,
                responsePaths, resultPaths, countPath, dataPaths, nextPaths, totalPath );

        logWriter = connection.getLogWriter();
    }

    @Override
    public void loadColumns() throws SqlException
    {
        // Replaces columns from the catalog, then pushes statement, columns, table name and type
        // into the data handler; this needs a non-null query, and initialize calls it only in that
        // case.
        columns = ColumnCatalog.load( connection, tableName );
        if( dataHandler != null )
        {
            dataHandler.setStatement( query.getStatement() );
            dataHandler.setColumns( columns );
            dataHandler.setTableName( query.getStatement().getTableName() );
            dataHandler.setStatementType( query.getType() );
        }
    }

    @Override
    public String format( Object filter, String format ) throws SqlException
    {
        XmlBuilder xml = new XmlBuilder();
        JsonBuilder json = new JsonBuilder();
        // Only the format "xml" yields XML and any other value yields JSON; the filter must be a
        // Hashtable of FilterClause values, and output follows the Hashtable's enumeration order,
        // not insertion order.
        boolean asXml = StringUtils.equals( "xml", format );
        Enumeration en = ( (Hashtable)filter ).keys();
        for( ; en.hasMoreElements(); )
        {
            String key = (String)en.nextElement();
            FilterClause nextClause = (FilterClause)( (Hashtable)filter ).get( key );
            if( asXml )
            {
                xml.append( nextClause.getName(), nextClause.getValue() );
            } else
            {
                // A clause with a non-empty AGGREGATE property is written as PLAIN; for the others
                // ColumnCatalog.lookup chooses the JSON type from the clause's properties, with
                // JsonType.ARRAY passed as its second argument.
                if( !StringUtils.isEmpty( nextClause.getProperties().get( AGGREGATE ) ) )
                {
                    json.add( nextClause.getName(), nextClause.getValue(), JsonType.PLAIN );
                } else
                {
                    json.add( nextClause.getName(), nextClause.getValue(), ColumnCatalog
                            .lookup( nextClause.getProperties().getAll(), JsonType.ARRAY ) );
                }

            }
        }
        return asXml ? xml.toString() : json.toString();
    }

    public boolean isSupportedStatement( StatementType type )
    {
        return type == StatementType.SELECT || type == StatementType.INSERT
                || type == StatementType.UPDATE || type == StatementType.DELETE;
    }

    protected String executeQuery( Command operation ) throws SqlException
    {
        return executeQuery( operation, null );
    }

    protected String executeQuery( Command operation, String statement )
            throws SqlException
    {
        return executeQuery( operation, statement, false );
    }

    /**
     * An explicit statement is parsed as given; otherwise a SELECT * over tableName is built,
     * taking its WHERE from the current query or, for INSERT or when forceWhere is set, from the
     * data handler's values.
     */
    protected String executeQuery( Command operation, String statement, boolean forceWhere )
            throws SqlException
    {
        Object oldQuery = context.getAttribute( "query" );
        // Reads the field: the local variable of the same name is declared on the next line and
        // shadows the field from there on.
        StatementType type = query.getType();
        ParsedStatement query = null;
        if( statement != null )
        {
            query = ParsedStatement.parse( statement );
        } else
        {
            Expression where = null;
            if( type != StatementType.INSERT && !forceWhere )
            {
                where = this.query.getStatement().getWhere();
            } else
            {
                // build the WHERE clause from the values of the selectable columns
                Hashtable values = dataHandler.getValues();

                // Each selectable column whose lower-cased name is a key in values gives one
                // equality term. For example, columns Id and Name with values id=5 and
                // name=O'Brien give SELECT * FROM T WHERE `Id`='5' AND `Name`='O''Brien'. Only the
                // parsed WHERE is kept, so the table name in this text never reaches the request.
                ArrayList<String> mNames = new ArrayList<String>();
                ArrayList<String> mValues = new ArrayList<String>();

                for( ColumnInfo2 ci : columns.getColumns() )
                {
                    if( ci.isSelectable() && values.containsKey( ci.getName().toLowerCase() ) )
                    {
                        String value = ( (FilterClause)values.get( ci.getName().toLowerCase() ) ).getValue();
                        mNames.add( ci.getName() );
                        mValues.add( value );
                    }
                }
                StringBuilder b = new StringBuilder( "SELECT * FROM T" );
                for( int x = 0; x < mNames.size(); x++ )
                {
                    if( x == 0 )
                    {
                        b.append( " WHERE " );
                    }
                    b.append( "`" ).append( mNames.get( x ) ).append( "`" ).append( "=" )
                            .append( "'" ).append( escapeLiteral( mValues.get( x ) ) ).append( "'" );
                    if( x < mNames.size() - 1 )
                    {
                        b.append( " AND " );
                    }
                }
                where = ParsedStatement.parse( b.toString() ).getStatement().getWhere();
            }
            query = ParsedStatement.parse( StringUtils.format( "SELECT * FROM {0}", tableName ) );
            // A null WHERE leaves the new query selecting the whole table.
            if( where != null )
            {
                query.getStatement().setWhere( where );
            }
        }
        // The context reads the statement from its "query" attribute, so the temporary query is
        // swapped in for the execute call and the previous one is put back afterwards.
        context.setAttribute( "query", query );

        // Response parsing and client-side paging are turned off so the raw response text comes
        // back in the result row.
        properties.set( "ParseResponse", "false" );
        PropertyBag[] results = null;
        try
        {
            properties.set( "UseClientSidePaging", "false" );
            results = context.execute( operation, properties );
        } catch( Exception e )
        {
            // Any failure from execute is rethrown as a SqlException with code "500" and the
            // original exception's message.
            throw new SqlException( "500", StringUtils.toMessage( e ) );
        }
        // Exactly one result row is required; zero rows or several rows raise HttpServerException.
        if( results.length != 1 )
        {
            throw new HttpServerException( "The resource was not found" );
        }
        context.setAttribute( "query", oldQuery );
        properties.set( "ParseResponse", "true" );
        return results[ 0 ].get( "response" );
    }

    private static String escapeLiteral( String value )
    {
        // Doubles each single quote so a value such as O'Brien stays inside its quoted SQL
        // literal.
        return value == null ? null : value.replace( "'", "''" );
    }

    protected static void setElementNames( PropertyBag properties, String elementName,
            String elementPath ) throws SqlException
    {
        properties.set( "elementname#", elementName );
        properties.set( "elementpath#", elementPath );
    }

    public void executeOperation( Command operation, PropertyBag properties,
            Operation onSelect, JsonOpSettings opSettings ) throws SqlException
    {
        // Both overloads publish opSettings as the "OpSettings" context attribute before
        // executing; a null onSelect selects the two-argument execute.
        context.setAttribute( "OpSettings", opSettings );
        if( onSelect == null )
            context.execute( operation, properties );
        else
            context.execute( operation, properties, onSelect );
    }

    public PropertyBag[] executeOperation( Command operation, PropertyBag properties,
            JsonOpSettings opSettings ) throws SqlException
    {
        context.setAttribute( "OpSettings", opSettings );
        return context.execute( operation, properties );
    }

    protected void registerOperators()
    {
        // ColumnHandler and TableHandler are registered for SELECT only when a registry has been
        // supplied.
        if( operatorRegistry != null )
        {
            operatorRegistry.register( ColumnHandler.class, OperationKind.Kind.SELECT );
            operatorRegistry.register( TableHandler.class, OperationKind.Kind.SELECT );
        }
    }

    /**
     * No-op hook called early in initialize; override it to configure handlers and settings.
     */
    @Override
    public void onInitialize() throws SqlException
    {
        // do nothing
    }
}
