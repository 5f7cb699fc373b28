package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

abstract class DatabaseServer extends BaseServer 
{
        public static final boolean settings =  false;
	protected final DatabaseCatalog catalog = new DatabaseCatalog();
	protected final QueryEngine queryEngine;
	protected ServerLogger logger;
	protected ServerStatistics statistics;
	protected ServerListener serverListener;
	protected EventSink eventSink;
	private final String name;

	private long sessionTimeout = 0L;
	private long idleTimeout = 0L;
	private int maxConnections = 0;
	private int maxPending = 0;
	private int maxBacklog = 0;
	private String defaultUser = ""; 
	private String allowedHost = "*";

	private int bufferSize = 4032;

	private IpBlocker ipBlocker = null;

	private final Hashtable<String, ClientSession> sessions = new Hashtable<String, ClientSession>();
	private final Hashtable<String, ClientSession> idleConnections = new Hashtable<String, ClientSession>();

	private final Object lock = new Object();

	protected DatabaseServer(String name, Object engineConfig, Object options) 
	{
		super(engineConfig, options);
		this.name = name;

		queryEngine = new DefaultQueryEngine();
	}

	public void setLogger(ServerLogger logger) throws Exception {
		this.logger = logger;
	}

	public void setServerListener(ServerListener handler) {
		this.serverListener = handler;
	}

	public void setEventSink(EventSink eventHandler)
	{
		eventSink = eventHandler;
	}

	public ServerStatistics getStatistics() {
		return statistics;
	}
	public void setStatistics(ServerStatistics handler) {
		this.statistics = handler;
	}

	public void handleMessage(Object data) throws Exception {
		super.processMessage((ServerMessage)data);
	}

	public void applyCode(int code) throws Exception 
	{
		super.processCode(code);		
	}
	
	@Override
	public void setThreshold(int value) 
	{
		if (value > 0)
		{
				super.setThreshold(value);
		}
	}

	@Override
	public void setLevel(int level) throws ByteIoException {
		super.setLevel(level);
	}

	@Override
	public void setMode(int value) throws ByteIoException {
		super.setMode(value);
	}

	@Override
	public void setEnabled(boolean value) throws ByteIoException
	{
		super.setEnabled(value);
	}

	public void setSessionTimeout(long value) throws Exception
	{
		sessionTimeout = value;
	}

	public void setIdleTimeout(long value) throws Exception 
	{
		idleTimeout = value;
	}
	public void setMaxConnections(int value) 
	{
		maxConnections = value;
	}
	public int getMaxConnections() {
		return maxConnections;
	}
	public void setMaxPending(int value) {
		maxPending = value;
	}
	public int getMaxPending() {
		return maxPending;
	}
	public void setMaxBacklog(int value) {
		maxBacklog = value;
	}
	public int getMaxBacklog()
	{
		return maxBacklog;
	}

	public String getDefaultUser() {
		return defaultUser;
	}

	public void setDefaultUser(String value) {
		defaultUser = value;
	}

	public String getAllowedHost() {
		return allowedHost;
	}

	public void setAllowedHost(String value) {
		allowedHost = value;
	}
      
	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int value) {
		bufferSize = value;
	}

	@Override
	public void stop() {
		stopServer();
	}

	public String getName() {
		return name;
	}

	public int getDefaultInfoCount() {
		synchronized(lock) {
			return defaultInfo.size();
		}
	}

	public int getSessionCount() {
		synchronized(lock) {
			return sessions.size();
		}
	}

	public boolean isReady(String tableName)
	{
		Hashtable ht = getTableMap();
		Object obj = ht.get(tableName);      
		if (null == obj)
			return false;
		ServerTable table = (ServerTable)obj;
		return table.isReady();
	}

	public void registerHandler(String requestName, CommandHandler messageHandler) {
		queryEngine.register(requestName, messageHandler);
	}

	protected void applyLimit(int value) 
	{
		if (value > 0)
			setLimit(value);
	}

	protected boolean hasIpBlocker() {
		return ipBlocker != null;
	}

	protected void setIpBlockerEnabled(boolean value) {
		ipBlocker = value ? new IpBlocker() : null;
	}

	public boolean isIpBlocked(String ipAddress) 
	{
		if (ipBlocker != null)
			return ipBlocker.isBlocked(ipAddress);
		return false;
	}

	public void logBlockedIp(String ipAddress) {
		if (ipBlocker != null && ipBlocker.registerFailedLogin(ipAddress)) {
			logger.log(1, "", 
					Messages.format("Connections from IP address '{0}' will be temporarily blocked due to the number of failed login attempts.",
							new Object[] {ipAddress}));
		}
	}

	@Override
	public void onMessage(String messageText, int messageCode, String severity, String connectionId) {
		if (serverListener != null)
			serverListener.onMessage(messageText, messageCode, severity, connectionId);
	}

	@Override
	public void onData(Object data, String connectionId) {
		if (serverListener != null)
			serverListener.onData(data, connectionId);
	}

	// Every authentication request is accepted.
	@Override
	public void onAuthenticate(Object data, byte[] auth, String host, String port, String connectionId, boolean[] ok) {
		ok[0] = true;
	}

	@Override
	protected void onConnecting(String connectionId, int connectCode, boolean[] ok) 
	{
		if (eventSink != null)
			eventSink.onConnecting(connectionId, connectCode, ok);
		if (serverListener != null)
			serverListener.onConnecting(connectionId, connectCode, ok);		
	}

	@Override
	protected void onConnected(String conId, int virtualRows, String defaultDb) {
		if (statistics != null)
			statistics.connectionAdded(name, getDefaultInfoCount());

		if (serverListener != null)
			serverListener.onConnected(conId, virtualRows, defaultDb);

		if (defaultInfo.containsKey(conId))
		{
			Object obj = defaultInfo.get(conId);
			if (!(obj instanceof ServerTable))
				return;
			IdleSessionRecord idleSession = new IdleSessionRecord((ServerTable)obj);
			idleSession.setLastActivity(System.currentTimeMillis());
			idleConnections.put(conId, idleSession);
		}
	}

	@Override
	protected void onDisconnected(String connectionId, int rc, String message) 
	{
		synchronized(lock)
		{
			if (serverListener != null)
				serverListener.onDisconnected(connectionId, rc, message);

			if (defaultInfo.containsKey(connectionId))
				defaultInfo.remove(connectionId);

			if (statistics != null)
				statistics.connectionRemoved(name, getDefaultInfoCount());

			if (idleConnections.containsKey(connectionId))
				idleConnections.remove(connectionId);
		}
	}

	@Override
	protected void onConnectionEvent(String connectionId, int rc, String message) 
	{		
		if (serverListener != null)
			serverListener.onConnectionEvent(connectionId, rc, message);

	   if ((700 == rc) && defaultInfo.containsKey(connectionId))
	   {
		   closeConnection((Object)connectionId);
	   }		
	}

	public void closeIdleConnections()
	{
		long curTime = System.currentTimeMillis();
		ArrayList<String> closeSessions = new ArrayList<String>();
		synchronized (lock)
		{
			Enumeration<String> keys = idleConnections.keys();
			while (keys.hasMoreElements())
			{
				String id = keys.nextElement();
				ClientSession session = idleConnections.get(id);
				if (null == session)
					continue;
				if (session.getState() == SessionState.Busy)
					continue;
				if (curTime - session.getLastActivity() > idleTimeout)
					closeSessions.add(id);
			}		   
		}

		for (String id : closeSessions)
		{
			Object tab = null;
			ClientSession session;
			synchronized (lock)
			{
				session = idleConnections.get(id);
				if (null == session)
					continue;
				logger.log(3, id, Messages.format("Idle Tcp connection for '{0}' has timed out.", new Object[] {session.getHost() + ", " + session.getPort()}));
			}
			session.close();
		}
	}

	public void closeTimedOutSessions()
	{   	
		long curTime = System.currentTimeMillis();
		ArrayList<String> closeSessions = new ArrayList<String>();
		synchronized (lock)
		{
			Enumeration<String> keys = sessions.keys();
			while (keys.hasMoreElements())
			{
				String id = keys.nextElement();
				ClientSession session = sessions.get(id);
				if (null == session)
					continue;
				if (session.getState() == SessionState.Busy)
					continue;
				if (curTime - session.getLastActivity() > sessionTimeout)
					closeSessions.add(id);
			}		   
		}

		for (String id : closeSessions)
		{
			Object tab = null;
			ClientSession session;
			synchronized (lock)
			{
				session = sessions.get(id);
				if (null == session)
					continue;
				logger.log(1, id, Messages.format("Session for user '{0}' has timed out.", 
						new Object[] {session.getUserName() + "@" + session.getHost() + ", " + session.getPort()}));
			}
			session.close();
		}
	}

	public boolean isFull() 
	{
		int nReject = maxConnections;
		if (0 == nReject)
			return false;
		if ((sessions.size() + 1) > nReject)
			return true;
		return false;
	}

	public ClientSession removeSession(String id) 
	{
		ClientSession rec = sessions.remove(id);
		if(statistics != null) 
			statistics.sessionRemoved(name, getSessionCount());

		return rec;
	}

	public void addSession(String id, ClientSession session) 
	{
		if (idleConnections.containsKey(id))
			idleConnections.remove(id);
		sessions.put(id, session);
		if(statistics != null) 
			statistics.sessionAdded(name, getSessionCount());
	}

	public ConnectionInfo getConnectionInfo(String conId) 
	{
		if ((conId == null) || (conId.length() == 0))
			return null;
		ClientSession conInfo = getSession(conId);
		if (conInfo != null) {
			return new ConnectionInfo(conInfo.getHost(), conInfo.getPort(), conInfo.getDatabase());
		}
		if (defaultInfo.containsKey(conId))
		{
			ServerTable table = (ServerTable)defaultInfo.get(conId);
			return new ConnectionInfo(table.getHost(), table.getPort(), "");
		}
		return null;
	}

	public ClientSession getSession(String id) 
	{
		return sessions.get(id);
	}
	public ClientSession getIdleSession(String id) 
	{
		return idleConnections.get(id);
	}

	public String[] getDatabaseNames() throws Exception 
	{
		return catalog.getNames();		
	}

	public String[] getSystemDatabaseNames() throws Exception 
	{
		return catalog.getSystemNames();		
	}

	public DatabaseObject getDatabaseObject(String objectName)
	{
		return catalog.getObject(objectName);		
	}

	public DatabaseSchema getDatabaseSchema(String objectName) throws Exception
	{
		return catalog.getSchema(objectName);		
	}

	public void dropSchema(String schema) throws Exception
	{
		DatabaseSchema schemaObj = catalog.getSchema(schema);
		if (null == schemaObj)
			return;

		catalog.removeSchema(schema);

	}

	public void addTable(String schemaName, String tableName, TableDefinition tableDef) throws Exception
	{
		if (null == schemaName)
			catalog.addTable(tableName, tableDef);
		else
			catalog.addTable(schemaName, tableName, tableDef);		
	}

	public void addTableByType(String schemaName, String tableName, int tableType) throws Exception
	{
		if (null == schemaName)
			catalog.addTableByType(tableName, tableType);
		else
			catalog.addTableByType(schemaName, tableName, tableType);		
	}

	public void removeDatabaseObject(String objectName) throws Exception
	{
		DatabaseObject obj = catalog.getObject(objectName);		
		if (null == obj)
			return;	

		if (obj instanceof SystemDatabaseObject)
			return;
		catalog.removeObject(objectName);		

		DatabaseHandle handle = queryEngine.getHandle(catalog.getObject("INFORMATION_SCHEMA"));
		if (handle instanceof InformationSchemaHandler) 
		{
			((InformationSchemaHandler)handle).removeDatabase(objectName);			
		}
	}

	public void createDatabase(String dbName, String owner, String properties) throws Exception
	{
		if (null == dbName || dbName.length() == 0 ) 
			throw new ByteIoException(Messages.format("The database name cannot be empty."));

		if (getDatabaseObject(dbName) != null) 
			throw new ByteIoException(Messages.format("The database '{0}' already exists.", new Object[] {dbName}));

		DatabaseDefinition def = new DatabaseDefinition(dbName, properties, owner);

		if (!(this instanceof NativeProtocolServer))
			def.setType(DatabaseType.TDS);

		DatabaseHandle defaultHandler = queryEngine.getHandle(def);
		if (defaultHandler != null)
		{
			def.setHandle(defaultHandler);
			catalog.addDatabase(def);	
		}

		DatabaseHandle infoshemaHandler = queryEngine.getHandle(catalog.getObject("INFORMATION_SCHEMA"));
		if (infoshemaHandler instanceof InformationSchemaHandler) 
		{
			if (defaultHandler != null)
				((InformationSchemaHandler)infoshemaHandler).addDatabase(dbName, defaultHandler);
		}
	}

	public void createUser(String userName, String password) throws Exception
	{
		PasswordHasher hasher = new PasswordHasher(null);
		String passHash = hasher.hash(password);
		DatabaseSchema dbSchema = null;
		if (StringUtils.isEqual("admin", userName))
			dbSchema = new MasterDatabase(passHash);
		else
			dbSchema = new UserDatabase(userName, passHash);
		catalog.addSchema(dbSchema);	
	}
}
