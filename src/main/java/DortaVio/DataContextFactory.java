/*
 * Builds database access objects from a driver class name and a property table, and keeps opened
 * ones in a shared cache. acquire derives a key from the name and properties through
 * buildCacheKey, and on a miss creates the object with createConnection, opens it and stores it.
 * createDataContext starts from a live JDBC Connection instead: it reads the URL and connection
 * class, maps that class to a driver name, writes both into the properties and calls
 * createConnection. closeAll closes every cached entry and empties the cache, and the cache is
 * locked by synchronizing on the table itself.
 */
package DortaVio;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DataContextFactory {
   
   // Pairs of connection class name and the driver class name it maps to.
   private static final String[] KNOWN_DRIVER_PAIRS = new String[]
      { 
           "com.microsoft.sqlserver.jdbc.SQLServerConnection","com.microsoft.sqlserver.jdbc.SQLServerDriver"
         , "oracle.jdbc.OracleConnection",                    "oracle.jdbc.OracleDriver"
         , "oracle.jdbc.OracleConnection",                    "oracle.jdbc.OracleDriver"
         , "oracle.jdbc.driver.OracleConnection",             "oracle.jdbc.driver.OracleDriver"
         , "oracle.jdbc.OracleConnection",                    "oracle.jdbc.OracleDriver"
         , "org.sqlite.Conn",                                 "org.sqlite.JDBC"             // SQLite
         , "cdata.jdbc.mysql.MySQLConnection",                "cdata.jdbc.mysql.MySQLDriver"
         , "cdata.jdbc.mariadb.MariaDBConnection",            "cdata.jdbc.mariadb.MariaDBDriver"
         , "cdata.jdbc.postgresql.PostgreSQLConnection",      "cdata.jdbc.postgresql.PostgreSQLDriver"
         , "cdata.jdbc.redshift.RedshiftConnection",          "cdata.jdbc.redshift.RedshiftDriver"
         , "com.ibm.db2.jcc.DB2Connection",                   "com.ibm.db2.jcc.DB2Driver"
         , "cdata.jdbc.db2.DB2Connection",                    "cdata.jdbc.db2.DB2Driver"
         , "org.apache.derby.jdbc.EmbeddedConnection",        "org.apache.derby.jdbc.EmbeddedDriver"
         , "org.apache.derby.impl.jdbc.EmbedConnection",      "org.apache.derby.jdbc.EmbeddedDriver"
         , "org.mariadb.jdbc.MariaDbConnection",               "org.mariadb.jdbc.Driver"
      } ;
    
  /**
   * Passed into every ConnectionProperties built here, and used for logging only after a null
   * check on it and on its log writer.
   */
  protected DbConnection context;
  /**
   * Holds only opened objects from acquire, under keys from buildCacheKey; objects from
   * createDataContext never enter it.
   */
  private Hashtable<String,ProviderContext2> connectionCache = new Hashtable<String, ProviderContext2>();
   
   public DataContextFactory(DbConnection context){      
      this.context = context;      
   }
   
   public ProviderContext2 acquire(String providerName, Hashtable props) throws Exception {
     // The key is built outside the lock, so props must not change while acquire runs. Equal names
     // and equal property contents give equal keys.
     String key = buildCacheKey(providerName,props);
     
     synchronized(connectionCache){
        // A hit returns the same shared instance without reopening it, so later callers get
        // whatever state earlier callers left.
        if(connectionCache.containsKey(key)){
          return  connectionCache.get(key);
        }
        else{
           // Creating and opening inside the lock stops two threads from opening two objects for
           // one key. If open throws, nothing is cached and the exception reaches the caller.
           ProviderContext2 dc = createConnection(providerName,props);
           dc.open();
           connectionCache.put(key,dc);
           return dc;
        }
     
     }
   }   
   
   /**
    * The first test that matches the name picks the class, so order matters: the Snowflake and
    * CData-specific tests must come before the general "cdata.jdbc." prefix test. A name that no
    * test matches gets FallbackProvider, and nothing is opened here.
    */
   public ProviderContext2 createConnection( String providerName, Hashtable props){

      AbstractDbAccess dc = null;
      ConnectionProperties cp = new ConnectionProperties(props, this.context);
      
      if(GenericProvider.isGenericUrl(providerName)){
         dc = new GenericProvider(cp);
      }else if(OracleProvider.isOracleDriverUrl(providerName)){
         // Oracle connections default storesuppercaseidentifiers to true.
         if(!props.containsKey("storesuppercaseidentifiers")){
         props.put("storesuppercaseidentifiers", "true");
         cp = new ConnectionProperties(props, this.context);
         }
         dc = new OracleProvider(cp, providerName);
      }else if(SqlServerProvider.isSqlServerUrl(providerName)){
         dc = new SqlServerProvider(cp);
      }else if(MySqlProvider.isMySqlUrl(providerName)){
         dc = new MySqlProvider(cp);
      }else if (MariaDbProvider.isMariaDbUrl(providerName)){
         dc = new MariaDbProvider(cp);
      }else if(PostgreSqlProvider.isPostgreSqlUrl(providerName)){
         dc = new PostgreSqlProvider(cp);
      }else if(RedshiftProvider.isRedshiftUrl(providerName)){
         dc = new RedshiftProvider(cp);
      } 
      else if(Db2Provider.isDb2Url(providerName)){
         dc = new Db2Provider(cp);
      } 
      else if (DerbyProvider.isAccessDriver(providerName)){
    	  dc = new DerbyProvider(cp);
      }
      
      else if(SqliteProvider.isSqliteUrl(providerName)){
         dc = new SqliteProvider(cp);
      }
      else if(SnowflakeProvider.isSnowflakeUrl(providerName)){
             dc = new SnowflakeProvider(cp);
      }else if(StringUtils.matchesDriverClass(providerName, "cdata.jdbc.snowflake.SnowflakeDriver")){
         dc = new SnowflakeDriverProvider(cp);
       }else if(CDataProvider.isCDataUrl(providerName)){
          dc = new CDataProvider(cp);
       }else if(providerName.startsWith("cdata.jdbc.")){// any other CData JDBC driver
          dc = new CDataGenericProvider(cp);
       }
      else{
         dc = new FallbackProvider(cp);
      }
      
      return dc;
   }

   public MetadataReader createDataContext(Connection connection, Hashtable props){
     
     String connectionString = null;
     String connectionType = null;
     
     // If either call throws, both values stay null, so the empty check below returns null after
     // logging.
     try{
       connectionString = connection.getMetaData().getURL();
       connectionType = connection.getClass().getName();
     }
     catch(Exception ex){
        if(this.context != null && this.context.getLogWriter() != null){
           String errMsg = "Creating the RealDb data context is failed.";
           this.context.getLogWriter().log(2,"[ |Q-Id]\t[INFO|Connec] RealDbDataContextFactory", errMsg, "INFO","Connec");
        }
        
     }
     
     if(StringUtils.isNullOrEmpty(connectionString)){
        if(this.context != null && this.context.getLogWriter() != null){
           String errMsg = "The connection string is null or empty.";
           this.context.getLogWriter().log(2,"[ |Q-Id]\t[INFO|Connec] RealDbDataContextFactory", errMsg, "INFO","Connec");
        }
        
        return null;
     }
     if(StringUtils.isNullOrEmpty(connectionType)){
        if(this.context != null && this.context.getLogWriter() != null){
           String errMsg = "The providerName is not found. Connection Type: "+ connectionType;
           this.context.getLogWriter().log(2,"[ |Q-Id]\t[INFO|Connec] RealDbDataContextFactory", errMsg, "INFO","Connec");
        }
        return null;
     }
     
     // The caller's table is changed in place, here and again with "providername" below.
     props.put("connectionstring",connectionString);
     
     String providerName = null;
     
     // Steps by two through the pairs. For example, a connection of class "org.sqlite.Conn" gives
     // provider "org.sqlite.JDBC".
     for(int p = 0; p < DataContextFactory.KNOWN_DRIVER_PAIRS.length; p += 2)
     {
        String driverName     = DataContextFactory.KNOWN_DRIVER_PAIRS[p];
        if(StringUtils.isSameClassName(connectionType, driverName))
        {
           providerName = DataContextFactory.KNOWN_DRIVER_PAIRS[p + 1];
           break;
        }
      }
     
     if(StringUtils.isNullOrEmpty(providerName) ) {
       // Fallback for unlisted drivers: "a.b.FooConnection" becomes "a.b.FooDriver". When
       // "Connection" is missing or at position 0, providerName stays null and the method returns
       // null.
       int connIndex = connectionType.lastIndexOf("Connection");
       if(connIndex > 0){
         String probableKnownDriverPair = connectionType.substring(0, connIndex) + "Driver";
         
         providerName = probableKnownDriverPair;
         
       }
     }
     if(StringUtils.isNullOrEmpty(providerName)){
       if(this.context != null && this.context.getLogWriter() != null){
           String errMsg = "Retrieving the ProviderName is failed. ConnectionType:"+ connectionType;
           this.context.getLogWriter().log(2,"[ |Q-Id]\t[INFO|Connec] RealDbDataContextFactory", errMsg, "INFO","Connec");
        }
        return null;
     }
     // Store ProviderName information.
     props.put("providername", providerName);

     // The result is neither cached nor opened here.
     return createConnection(providerName, props);
   }
   
   public void closeAll() throws Exception {
     synchronized(connectionCache){
        Enumeration keys = connectionCache.keys();
        while(keys.hasMoreElements()){
           String key = (String)keys.nextElement();
           ProviderContext2 pc = connectionCache.get(key);
           // A failing close is ignored so the rest still close, and the cache is cleared either
           // way.
           try{pc.close();}catch(Exception e){}
        }
        
        connectionCache.clear();
     }
   }
   
   /**
    * Key form is the provider name, a ";" if both parts are present, then key='value'; for each
    * property. For example, "org.sqlite.JDBC" with {db=x} gives "org.sqlite.JDBC;db='x';" before
    * normalize. Property keys and values must be Strings, or the casts throw ClassCastException.
    */
   private static String buildCacheKey(String providerName, Hashtable props){
      StringBuilder sbKey = new StringBuilder();
      if(!StringUtils.isNullOrEmpty(providerName)){
         sbKey.append(providerName);
      }
      
      StringBuilder sbProps = new StringBuilder();
      
      if(props != null){
         List keyList = new ArrayList();
         for(Enumeration e = props.keys(); e.hasMoreElements(); ){
            keyList.add((String)e.nextElement());
         }
         
         String[] keys = (String[])keyList.toArray(new String[keyList.size()]);
         
         // The keys go through sortedCopy before they are appended, so the key does not rest on
         // the Hashtable's own enumeration order.
         keys = StringUtils.sortedCopy(keys);
         
         for(String key : keys ){
            sbProps
            .append(key)
            .append("='")
            .append((String)props.get(key))
            .append("';");
         }
      }
      
      // With null or empty props, the key is just the normalized provider name.
      if(sbProps.length() > 0){
         if(sbKey.length() > 0){
            sbKey.append(";");
         }
         
         sbKey.append(sbProps.toString());
      }
      
      
      return StringUtils.normalize(sbKey.toString());
   }

}
