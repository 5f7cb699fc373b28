/*
 * Wraps one protocol connection built by a factory that subclasses supply, and forwards
 * configuration, user, database, messaging and option calls to it while it exists; while it is
 * null, most of these calls do nothing. createSession must run before connect, because connect
 * only calls the subclass prepare hook and then, if a connection exists, hands it the logger from
 * initLogger and connects it. disconnect closes the connection and shuts down the cache timer.
 * Logging settings are kept here until initLogger builds a file logger, and every log method also
 * prints to standard output. keyTimestamps records when each key was last touched, and
 * evictExpired releases keys through the connection once they have been idle longer than
 * cacheTimeoutMinutes.
 */
package DortaVio;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base session that drives a protocol handler, writes log output and
 * expires tracked keys on a timer.
 */
public abstract class AbstractSession 
{
    //------------------------------------------------------------------------------------------
    // Property key settings
    //------------------------------------------------------------------------------------------
public static String VERBOSITY_KEY = "Verbosity";
/**
 * setProperty matches these keys ignoring case and keeps their values in this object; it forwards
 * any other key to the connection.
 */
public static String LOG_FILE_KEY = "LogFile";
public static String LOG_FORMAT_KEY = "LogFormat";
public static String RTK_KEY = "RTK";

    protected String productName = "";
    protected String protocolName = "";
    protected boolean enabled = false;
    /**
     * Set by setProperty under RTK_KEY and left protected so subclasses can read it.
     */
    protected String rtkSetting;

    /**
     * Null until createSession succeeds and again after disconnect; the forwarding methods check
     * it before each call.
     */
    private DatabaseServer connection = null;
    /**
     * Created once with this session, and reused for every connection that createSession builds.
     */
    private ConnectionLogger callback = new ConnectionLogger(this);
    /**
     * Compared with a strict greater-than in evictExpired, so a key expires only when its
     * whole-minute idle time exceeds this value.
     */
    private int cacheTimeoutMinutes;
    /**
     * Read by the timer path and by callers of touchKey, so every access locks on the table
     * itself.
     */
    private Hashtable<String, Date> keyTimestamps = new Hashtable<>();
    /**
     * Non-null only after setCacheTimeoutMinutes is called with a positive value, and cleared
     * again by disconnect or a later call.
     */
    private CacheTimer timer;

/**
 * Read only by initLogger, so changes made through setProperty take effect the next time
 * initLogger runs.
 */
private int verbosity;
private String logFile;
private int logFormat;

/**
 * Null when no log file is set; connect passes it to the connection as it is, so a null may be
 * handed over.
 */
private ServerLogger logger;

    protected AbstractSession()
    {
        // A timeout of -1 means no timer exists until setCacheTimeoutMinutes is called with a
        // positive value.
        cacheTimeoutMinutes = -1;
        verbosity = 1;
        logFile = null;
        logFormat = 0;
        rtkSetting = null;
    }
    
    public void setProductName(String name)
    {
        this.productName = name;
    }
    
    /**
     * Takes effect at the next createSession, which passes the name to the factory.
     */
    public void setProtocolName(String name) throws SqlException
    {
        this.protocolName = name;
    }
    
    public abstract String getDriverName();
    /**
     * Serves as the pool key in executeCommand and testConnection.
     */
    protected abstract String getSubsystemName();


    //------------------------------------------------------------------------------------------
    // Server session lifecycle methods
    //------------------------------------------------------------------------------------------
    public void createSession() throws SqlException
    {
        // Closes any earlier connection first, so a second createSession leaves only one
        // connection open.
        if (connection != null)
        {
            connection.close();
        }

        // The factory returns null for an unsupported protocol, and that case is checked next.
        connection = this.createProtocolHandler().create(productName, protocolName, callback);

        if (connection == null)
        {
            // For example, protocol "X" and product "Y" give "The X protocol is not supported in
            // this version of Y.".
            throw ExceptionFactory.create("",
                ExceptionFactory.format("The {0} protocol is not supported in this version of {1}.", 
                                    new Object[]{protocolName, productName}),
                new Object[0]);
        }
        
        connection.setCallback(callback);
    }


    //------------------------------------------------------------------------------------------
    // Session control methods
    //------------------------------------------------------------------------------------------
    public void connect() throws Exception
    {
        // prepare runs even when no connection exists, so subclasses can finish setup before the
        // connection is used.
        prepare();

        if (connection != null)
        {
            connection.setLogger(logger);

            connection.connect();
        }
    }
    
    public void disconnect() throws Exception
    {
        // The finally clears the field even when close throws, so a later createSession will not
        // close the same connection again.
        try
        {
            if (connection != null)
            {
                connection.close();
            }
        }
        finally
        {
            connection = null;
        }
        
        try
        {
            if (timer != null)
            {
                timer.shutdown();
            }
        }
        finally
        {
            timer = null;
        }
    }
    
    public void executeCommand(String command) throws Exception
    {
        // Takes a pooled connection keyed by subsystem name and command string, and casts it to
        // Connection2.
        Connection2 cnx = (Connection2)ConnectionPoolManager.getInstance().getConnection(
                                            getSubsystemName(), command);
        
        try
        {
            cnx.open();

            cnx.connect();
        }
        catch (SqlException e)
        {
            // Errors with code "600" are swallowed and any other SqlException is rethrown; the
            // finally still closes the connection.
            if (!StringUtils.areEqual("600", e.getErrorCode()))
            {
                throw (e);
            }
        }
        finally
        {
            // Errors from close are ignored, so they cannot hide the result of open and connect.
            try
            {
                cnx.close();
            }
            catch (Exception e)
            {
            }
        }
    }
    
    public void setOption(String property, String value) throws Exception
    {
        if (connection != null)
        {
            connection.setOption(property, value);
        }
    }
    
    protected void applySetting(String property, String value) throws Exception
    {
        if (connection != null)
        {
            connection.applySetting(property, value);
        }
    }
    
    public void setScopedOption(String property, String value) throws Exception
    {
        if (connection != null)
        {
            connection.setScopedOption(property, value, productName);
        }
    }
    
    public void setGlobalOption(String property, String value) throws Exception
    {
        if (connection != null)
        {
            // Sends the option with a flag value of 255.
            connection.setFlaggedOption(property, value, 255);
        }
    }

    public void broadcast(String message) throws Exception
    {
        // instanceof is false for null, so with no connection, or one that is not a
        // BroadcastHandler, nothing is sent; otherwise the message is sent once for each privilege
        // in Privileges.ALL.
        if (connection instanceof BroadcastHandler)
        {
            for (Privilege c : Privileges.ALL)
            {
                ((BroadcastHandler)connection).broadcast(null, message, c);
            }
        }
    }
    
    public void sendEvent(int cat, String sndr, String code, String msg) throws Exception
    {
        if (connection != null)
        {
            connection.sendMessage(
                    new ServerMessage(cat, sndr, code, msg));
        }
    }
    
    public void setEnabled(boolean enabled) throws Exception
    {
        if (connection != null)
        {
            connection.setEnabled(enabled);
        }
    }

    public void setPriority(int priority) throws Exception
    {
        if (connection != null)
        {
            connection.setPriority(priority);
        }
    }

    public void setTimeoutSeconds(int value) throws Exception
    {
        int mt = 1000;
        // Example: value 30 gives a 30000 ms timeout with a 1000 ms interval; this multiplication
        // uses int, unlike the long one in setSessionTimeout.
        int ms = value * mt;

        if (connection != null)
        {
            connection.setTimeout(ms);
            connection.setInterval(mt);
            connection.setTimeoutEnabled(true);
        }
    }

    public void setRetryCount(int value) throws Exception
    {
        if (connection != null)
        {
            connection.setRetryCount(value);
        }
    }


    //------------------------------------------------------------------------------------------
    // Logging methods
    //------------------------------------------------------------------------------------------
    public void setProperty(String key, Object value) throws Exception
    {
        // The casts require an Integer or a String; a value of another type throws
        // ClassCastException, and a null value for either Integer key throws on unboxing.
        if (key.equalsIgnoreCase(VERBOSITY_KEY))
        {
            verbosity = (Integer)value;
        }
        else if (key.equalsIgnoreCase(LOG_FILE_KEY))
        {
            logFile = (String)value;
        }
        else if (key.equalsIgnoreCase(LOG_FORMAT_KEY))
        {
            logFormat = (Integer)value;
        }
        else if (key.equalsIgnoreCase(RTK_KEY))
        {
            rtkSetting = (String)value;
        }
        else if (connection != null)
        {
            // When no connection exists, unknown keys are dropped; a null value here fails on
            // toString.
            connection.setProperty(key, value.toString());
        }
    }

    public void initLogger()
    {

        // A null or empty path sets logger to null and discards any earlier logger.
        if (!StringUtils.isNullOrEmpty(logFile))
        {
            logger = new FileLogger(logFile, verbosity, logFormat);
        }
        else
        {
            logger = null;
        }
    }
    
    public void logInfo(String message)
    {
        if (logger != null)
        {
            // Info messages go to the logger at level 2 and error messages at level 0, with an
            // empty code.
            logger.log(2, "", message);
        }
        
        System.out.println(message);
    }

    public void logInfoFormatted(String code, int p, String format, String[] tokens)
    {
        String msg = format;

        // Tokens are substituted only when there are some; otherwise the format text is logged and
        // printed as it is.
        if (tokens != null && tokens.length > 0)
        {
            msg = StringUtils.format(format, tokens);
        }

        if (logger != null)
        {
            logger.log(2, code, msg);
        }

        System.out.println(msg);
    }

    public void logError(String message)
    {
        if (logger != null)
        {
            logger.log(0, "", message);
        }
        
        System.out.println(message);
    }
    
    public void logErrorFormatted(String code, int p, String format, String[] tokens)
    {
        String msg = format;

        if (tokens != null && tokens.length > 0)
        {
            msg = StringUtils.format(format, tokens);
        }

        if (logger != null)
        {
            logger.log(0, code, msg);
        }

        System.out.println(msg);
    }


    //------------------------------------------------------------------------------------------
    // Helper methods
    //------------------------------------------------------------------------------------------
    public static String bytesToHex(byte[] b) 
    {
        // Example: {10, -1} gives " 0xa, 0xff", because %x prints a negative byte as unsigned
        // without padding; null gives " (N/A)" and an empty array gives a single space.
        StringBuilder sb = new StringBuilder();
        
        if (b == null) 
        {
            sb.append(" (N/A)");
        }
        else 
        {
            StringBuilder macSb = new StringBuilder();
        
            for (int j=0; j<b.length; ++j) 
            {
                byte val = b[j];
                
                if (j>0) 
                {
                    macSb.append(", ");
                }
                
                macSb.append(String.format("0x%x", val));
            }
            
            sb.append(" ").append(macSb.toString());
        }
        
        return sb.toString();
    }
    

    //------------------------------------------------------------------------------------------
    // Object cache methods
    //------------------------------------------------------------------------------------------
    protected abstract ProtocolHandlerFactory createProtocolHandler();

    /**
     * Copies the keys under the lock first, then checks each key alone, so disposeKey runs without
     * holding the lock and touchKey is not blocked.
     */
    void evictExpired()
    {
        String[] keys;

        synchronized (keyTimestamps)
        {
            keys = new String[keyTimestamps.size()];
            int i = 0;

            for (Enumeration<String> e = keyTimestamps.keys(); e.hasMoreElements();)
            {
                keys[i++] = e.nextElement();
            }
        }

        for (int i = 0; i < keys.length; i++)
        {
            try
            {
                String k = keys[i];
                boolean expired = false;

                synchronized (keyTimestamps)
                {
                    // The key is checked again because touchKey may have removed it since the copy
                    // was taken.
                    if (keyTimestamps.containsKey(k))
                    {
                        Date d = keyTimestamps.get(k);
                        // Integer division rounds down: with a timeout of 10, a key idle for 10
                        // min 59 s gives 10 and stays, while one idle for 11 minutes expires.
                        long diff = (new Date().getTime() - d.getTime()) / 1000 / 60;
                        expired = (diff > cacheTimeoutMinutes);
                    }
                }

                if (expired)
                {
                    try
                    {
                        disposeKey(k);
                    }
                    finally
                    {
                        // The entry is removed even when disposeKey throws, so a failing key is
                        // not retried on the next pass.
                        try
                        {
                            synchronized (keyTimestamps)
                            {
                                if (keyTimestamps.containsKey(k))
                                {
                                    keyTimestamps.remove(k);
                                }
                            }
                        }
                        catch (Exception ex) 
                        {
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * remove=true always drops the key; otherwise the timestamp is refreshed only when the
     * connection reports the key as tracked, and untracked keys are dropped, including every key
     * while no connection exists.
     */
    public void touchKey(String k, boolean remove)
    {
        synchronized (keyTimestamps)
        {
            if (remove)
            {
                if (keyTimestamps.containsKey(k))
                {
                    keyTimestamps.remove(k);
                }
            }
            else if (!isTracked(k))
            {
                if (keyTimestamps.containsKey(k))
                {
                    keyTimestamps.remove(k);
                }
            }
            else
            {
                keyTimestamps.put(k, new Date());
            }
        }
    }

    public void setCacheTimeoutMinutes(int timeoutMinutes)
    {
        // The timer is replaced and the timestamps cleared only if a timer already exists; a value
        // of zero or less leaves no timer running.
        cacheTimeoutMinutes = timeoutMinutes;

        if (timer != null)
        {
            timer.shutdown();
            timer = null;
            keyTimestamps.clear();
        }
        
        if (timeoutMinutes > 0)
        {
            timer = new CacheTimer();

            // Schedules a RefreshTask bound to this session with a delay of 0 and a period of 5000
            // ms.
            timer.schedule(new RefreshTask(this), 0L, 5000L);
        }
    }


    //------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------
    private boolean isTracked(String k)
    {
        if (connection != null)
        {
            return connection.isTracked(k);
        }

        // With no connection, touchKey treats every key as untracked and drops it.
        return false;
    }

    private void disposeKey(String k) throws Exception
    {
        if (connection != null)
        {
            connection.releaseKey(k);
        }
    }

    /**
     * Called at the start of connect, before the connection is given the logger and connected.
     */
    protected abstract void prepare() throws Exception;


    //------------------------------------------------------------------------------------------
    // Server settings given by the daemon
    //------------------------------------------------------------------------------------------
    public void loadCertificate(int storeType, String store, String password, String subject) throws Exception
    {
        if (connection != null)
        {
            connection.loadCertificate(storeType, store, password, subject);
        }
    }

    public void addUser(String user, String password) throws Exception
    {
        if (connection != null)
        {
            connection.createUser(user, password);
        }
    }

    public void enableUser(String user) throws Exception
    {
        if (connection != null)
        {
            connection.enableUser(user);
        }
    }

    public void addDatabase(String name, String connectionString) throws Exception
    {
        if (connection != null)
        {
            // The second argument is always passed as an empty string.
            connection.createDatabase(name, "", connectionString);
        }
    }

    public void grantAccess(String database, String user) throws Exception
    {
        if (connection != null)
        {
            connection.grantAccess(database, user);
        }
    }

    /**
     * Opens and closes a connection with the connection string.
     */
    public void testConnection(String connectionString) throws Exception
    {
        Connection2 cnx = (Connection2)ConnectionPoolManager.getInstance().getConnection(
                                            getSubsystemName(), connectionString);
        try
        {
            // Only opens the connection and does not call connect, unlike executeCommand; errors
            // from open are passed to the caller after close.
            cnx.open();
        }
        finally
        {
            try
            {
                cnx.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public void setPort(int port) throws Exception
    {
        if (connection != null)
        {
            connection.setPort(port);
        }
    }

    public void setMaxConnections(int value) throws Exception
    {
        if (connection != null)
        {
            connection.setMaxConnections(value);
        }
    }

    public void setSessionTimeout(int seconds) throws Exception
    {
        if (connection != null)
        {
            // Multiplying by 1000L gives a long, so large second counts do not overflow int.
            connection.setSessionTimeout(seconds * 1000L);
        }
    }

    public void setClientTimeout(int seconds) throws Exception
    {
        if (connection != null)
        {
            connection.setIdleTimeout(seconds * 1000L);
        }
    }

    public void start() throws Exception
    {
        // start and stop only call connect and disconnect.
        connect();
    }

    public void stop() throws Exception
    {
        disconnect();
    }
}
