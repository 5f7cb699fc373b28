/*
 * Hands out opened database handles and caches each one under a key built from driver, URL and
 * user. Each handle is created through a driver factory registered by name, so registerDriver must
 * run for a driver name before getDataSource can build a handle with it. getDataSource looks in
 * the cache while holding the lock on the handle table, and only on a miss creates, opens and
 * stores a new handle. close closes and drops every cached handle and forgets all drivers.
 */
package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DataSourceRegistry
{
    private Hashtable<String, DataSourceDriver> drivers;     //key=driver, value=instance of driver
    /**
     * Password and connection properties are not part of the key, so a later request with the same
     * driver, URL and user gets the handle cached by the first request, whatever password it
     * passes.
     */
    private Hashtable<String, DatabaseHandle> dataSources; //key=driver_url_user, value=instance of DataSource
    private List<FunctionDef> connectionProperties;

    public DataSourceRegistry()
    {
        drivers = new Hashtable<String, DataSourceDriver>();
        dataSources = new Hashtable<String, DatabaseHandle>();
    }

    public void registerDriver(String driver, DataSourceDriver requestHandler)
    {
        drivers.put(driver, requestHandler);
    }

    public DatabaseHandle getDataSource(String url, String driver, String user, String password, List<FunctionDef> connectionProperties)
        throws SqlException
    {
        String dataSourceKey = buildDataSourceKey(url, driver, user);
        DatabaseHandle dataSource;
        // The lookup and the insert happen under one lock, so two threads asking for the same key
        // get one handle, not two.
        synchronized (dataSources)
        {
            if (dataSources.containsKey(dataSourceKey))
            {
                dataSource = dataSources.get(dataSourceKey);
            }
            else
            {
                dataSource = createDataSource(url, driver, user,
                                                               password, connectionProperties);
                if (dataSource != null)
                {
                    try
                    {
                        // The handle is stored only after open succeeds, so a handle that fails to
                        // open is not cached and the next request tries again; the open failure is
                        // rethrown as an SqlException.
                        dataSource.open();
                        dataSources.put(dataSourceKey, dataSource);
                    }
                    catch (Exception ex)
                    {
                        throw new SqlException(null, DortaVio.WriteException.describe(ex));
                    }
                }
            }
        }
        return dataSource;
    }

    public void close() throws Exception
    {
       Enumeration<String> keys = dataSources.keys();
       while (keys.hasMoreElements()) {
          String key = keys.nextElement();
          // Each handle is removed as it is closed; if one close throws, the loop stops and the
          // remaining handles stay in the table.
          dataSources.remove(key).close();
       }
       drivers.clear();
    }

    private DatabaseHandle createDataSource(String url, String driver, String user, String password, List<FunctionDef> properties)
        throws SqlException
    {
        DatabaseHandle dataSource = null;
        // An unregistered driver name leaves dataSource null and falls through to the 'Unable to
        // load' error below.
        if (drivers.containsKey(driver))
        {
            DataSourceDriver requestHandler = drivers.get(driver);
            try
            {
                dataSource = requestHandler.createDataSource(url, driver, user, password);
                // A null property list adds nothing; any exception from the factory or from adding
                // a property becomes an SqlException naming the driver.
                if (properties != null)
                {
                    for (FunctionDef property : properties)
                    {
                        dataSource.addFunctionDef(property);
                    }
                }
            }
            catch (Exception exJava)
            {
                throw new SqlException(null, "Unable to create data source with driver '" + driver + "', " + StringUtils.getMessage(exJava));
            }
        }
        if (dataSource == null)
        {
            throw new SqlException(null, "Unable to load the driver '" + driver + "'. ");
        }

        return dataSource;
    }

    private static String buildDataSourceKey(String url, String driver, String userName)
    {
        // For driver d, URL u and user x the key is d_u_x; a null user is concatenated as the text
        // null.
        return (driver + "_" + url + "_" + userName);
    }
}
