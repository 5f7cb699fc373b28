package DortaVio;

import java.util.Hashtable;

import javax.sql.DataSource;

/** 
 * The main entry point into the JDBC driver for CosmosDB.
 */
public class CosmosDbDriver extends NullMarkers
{

   /**
    * Does nothing.
    */
	public static void register() throws Exception 
	{
	}
	
	
   /**
    * The name of this driver.
    */
   public static final String PRODUCT_NAME = "CosmosDB";


   /**
    * The name of the provider.
    */
   public static final String PROVIDER_NAME = "Cosmos DB Data Provider";


   /**
    * The default level.
    */
   public static final int DEFAULT_LEVEL = 8;


   /**
    * The driver's URL scheme.
    */
	public static final String URL_SCHEME = "jdbc";

	/**
	 * Transactions and scrolling are both fixed at false for this driver.
	 */
	public static final boolean SUPPORTS_TRANSACTIONS = false;

	public static final boolean SUPPORTS_SCROLLING = false;

	
   public static final String NAME_PREFIX = "Examplesoft";

	
	/** Does nothing. */
	public static void configure(Hashtable ht)
   {
   }

	
	/** Always returns null. */
   public static String translateUrl(String url)
   {
      return null;
   }	

	
   /** Simple constructor. */
   public CosmosDbDriver() throws SqlException
   {
   	super();
   }

   
   /**
    * Creates a new driver with the given connection string and user credentials.
    * @param connectionString The connection string.
    * @param userCredentials The credentials.
    * @throws SqlException Thrown if driver creation fails.
    */
   public CosmosDbDriver(String connectionString, String userCredentials) throws SqlException
   {
		super(connectionString, userCredentials);
   }
   
   
   /**
    * Creates a new driver with the provided connection string, credentials, and connection options.
    * @param connectionString The connection string.
    * @param userCredentials The credentials.
    * @param connectionOptions The connection options.
    * @throws SqlException Thrown if driver creation fails.
    */
   public CosmosDbDriver(String connectionString, String userCredentials, ConnectionOptions connectionOptions) throws SqlException
   {
		super(connectionString, userCredentials, connectionOptions);
   }
   
   
   /**
    * Creates a new driver with the provided connection string, credentials, options and an extra value.
    * @param connectionString The connection string.
    * @param userCredentials The credentials.
    * @param connectionOptions The connection options.
    * @param expertUseOnly Passed on to the base class.
    * @throws SqlException Thrown if driver creation fails.
    */
   public CosmosDbDriver(String connectionString, String userCredentials, ConnectionOptions connectionOptions, int expertUseOnly) throws SqlException
   {
		super(connectionString, userCredentials, connectionOptions, expertUseOnly);
   }
   

	
   /** The settings of the driver's connection string, by name. */
   public Hashtable getSettings()
   {
      // Parsed from the inherited connection string on every call, not cached here.
      return ColumnCatalog.parseProperties(connectionString);
   }


   public static DataSource createDataSource(ServiceContext serviceContext) 
   {
   	// The service context's "connection" object must be a Connection2, or the cast throws; its
   	// connection string is appended unchanged to the URL prefix.
   	return new cdata.jdbc.cosmosdb.CosmosDBDataSource(CosmosDbDriverInfo.urlPrefix + ((Connection2) serviceContext.getObject("connection")).getConnectionString());
   }
}
