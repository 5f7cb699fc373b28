package DortaVio;

import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Base connection for the database server protocol.
 */
abstract class AbstractConnection extends ServerTable
{
  private static Object lock = new Object();

  private static final int MAX_ID = 0xffffff;
  private static int idCounter = 0;

  // The owning server that instantiated this Connection class.
  private BaseServer server;

  // The server logger.
  protected ServerLogger logger;

  // Holds the shared settings of the connection.
  protected ConnectionInfo connectionInfo;

  private int threadId;

  private long scrambleSeed;

  /**
   * The database authenticator.
   */
  private Authenticator auth;

  /**
   * The state of the current session, i.e. current database and user.
   */
  protected SessionInfo state;

  /**
   * The connection Monitor.
   */
  protected ConnectionContext monitor;

  protected final Protocol protocol;

  private final PacketReader packetReader;

  protected final PacketSender sender;

  /*
   * Constructors
   */
  public AbstractConnection (BaseServer server, Socket client, String remoteName,
      ServerLogger logger)
  {
    super (server, client, remoteName, remoteName);

    this.server = server;
    this.logger = logger;

    this.threadId = AbstractConnection.nextId();
    this.protocol = new ServerProtocol (this, (ServerRegistry) this.server);
    this.packetReader = new PacketReader (this.protocol);
    
    this.sender = new ConnectionPacketSender (this, this.protocol);
  }

  public SessionInfo getState()
  {
    return state;
  }

  public void initialize (ConnectionInfo info)
  {
    connectionInfo = info;

    connectionInfo.scrambler = new Scrambler (new NoopHandler ());

    connectionInfo.scrambler.configure (connectionInfo.scrambleConfig);
    scrambleSeed = connectionInfo.scrambler.createSeed (Scrambler.SEED_KEY, CipherUtil.DEFAULT_KEY);

    packetReader.setSeed (scrambleSeed);
  }

  public void reset ()
  {
    disconnect ();
    if (monitor != null)
    {
      monitor.stop();
    }
  }

  @Override
  public void onMessage (int level, String message)
  {
    server.log ((Object) getConnectionId(), level, message);
  }

  @Override
  public void onClose (int level, String message)
  {
    reset ();
    server.onConnectionClosed ((Object) getConnectionId(), level, message);
    
    if (connectionInfo.sessionManager != null && state != null)
    {
      connectionInfo.sessionManager.removeSession (getConnectionId(), state.user.getName());
    }

    ((ServerRegistry) server).removeConnection (connectionKey);
  }

  @Override
  public void authenticate ()
  {
    // Create the authenticator for this connection.
    auth = new Authenticator (this.getClientName(), getServerName(), getConnectionId(),
    		this.connectionInfo, (ServerRegistry) this.server);
    auth.setSettings (((SettingsSource) this.server).getSettings());
    auth.setLogger(this.logger);

    // Send the greeting
    try
    {
      send (this.auth.buildGreeting (0, this.threadId, false, this.connectionInfo.greeting), 1);
    }
    catch (Exception ex)
    {
      logger.log (0, getConnectionId(), StringUtils.describe (ex));
    }

  }

  /**
   * Called with the payload of each packet read from the client.
   *
   * @param source The connection id.
   * @param data The packet payload.
   */
  protected abstract void onPacketReceived (String source, byte[] data);

  protected abstract void onPacketSent (String source, byte[] data);

  @Override
  public void onReceive (byte[] data, boolean initialPacket)
  {
    int length = data.length;
    int offset = 0;
    
    if (auth.getState() == AuthState.SentScramble)
    {
      try
      {
        Packet packet = null;
        if (data.length >= 36 ||
            data.length >= 8)
        {
          packet = Packet.parse (data, this.scrambleSeed);
        }
        
        if (packet != null && 
            (packet.length == 36 ||
             packet.length == 8))
        {
          packetReader.append (data, 0, packet.length);
          length -= packet.length;
          offset += packet.length;
          
          Packet actualPacket = packetReader.next();
          
          onPacketReceived (getConnectionId(), actualPacket.payload);
          processPacket (actualPacket, new boolean[]{false});
        }
      }
      catch (Exception ex)
      {
        String msgText = ByteIoException.messageOf (ex);

        logger.log (0, getConnectionId(), ErrorFormatter.format (ex));

        SqlError f = SqlError.GENERAL.withMessage (msgText);

        byte[] error = CipherUtil.encodeError (
            Packet.createHeader ((byte) 0), f, CollationInfo.DEFAULT_CHARSET);

        new ResponseTask (error, this.sender).execute();
        return;
      }
    }

    if (length == 0) return;

    try
    {
      packetReader.append (data, offset, length);
    }
    catch (PacketSizeException ex)
    {
      disconnect();
      return;
    }
    catch (Exception ex)
    {
      logger.log (0, getConnectionId(), ErrorFormatter.format (ex));
      disconnect();
      return;
    }

    boolean[] shutDown;
    do
    {
      Packet packet = null;

      try
      {
        packet = packetReader.next();
      }
      catch (Exception ex)
      {
        logger.log (0, getConnectionId(), ErrorFormatter.format (ex));
        disconnect();
        return;
      }
      if (null == packet)
      {
        return;
      }
      
      onPacketReceived (getConnectionId(), packet.payload);

      ///////////////////////////////////////////////////////////////////
      CommandResult r = null;
      shutDown = new boolean[]
      { false };

      long startTime = System.currentTimeMillis ();

      if (monitor != null) monitor.setState (SessionState.Busy);

      try
      {
        // Handle the packet and run the resulting task
        r = handlePacket (packet, shutDown);
        r.execute();
      }
      catch (RuntimeException ex)
      {
        ResponseTask err = new ResponseTask (CipherUtil.encodeError (
            Packet.createHeader ((byte) 0), SqlError.GENERAL.withMessage (ByteIoException.messageOf (ex)), CollationInfo.DEFAULT_CHARSET), this.sender);

        err.execute();

        shutDown[0] = true;

        logger.log (0, getConnectionId(), ErrorFormatter.format (ex));
      }
      finally
      {
        if (monitor != null)
        {
          monitor.setLastActivity (System.currentTimeMillis ());
          monitor.setState(SessionState.Idle);
        }
      }

      long duration = System.currentTimeMillis () - startTime;

      // Log the success
      if (r != null && r.getResultCount () >= 0 && !shutDown[0])
      {
        logger.log (
            2,
            getConnectionId(),
            Messages.format ("The {0} was successful: {1} results ({2} ms).",
                new Object[] {"operation", r.getResultCount(), duration}));
      }

      ////////////////////////////////////////////////////////////////////

    } while (!shutDown[0]);

    disconnect(); // shutdown the connection
  }

  private static int nextId ()
  {
    synchronized (AbstractConnection.lock)
    {
      if (AbstractConnection.idCounter >= AbstractConnection.MAX_ID)
      {
        AbstractConnection.idCounter = 0;
      }

      return ++AbstractConnection.idCounter;
    }
  }
  
  protected abstract CommandResult executeQuery (BindPacket bindRequest);
  
  protected CommandResult processPacket (Packet request, boolean[] shutDown)
  {
    // Pass the packet to the authenticator
    byte[] response = new byte[0];

    if (auth.getState() == AuthState.SentScramble)
    {
      response = auth.processResponse (request.payload, this.connectionInfo.scrambler, this.protocol);
    }
    else if (auth.getState() == AuthState.AuthSwitch)
    {
      response = auth.processAuthSwitch (request.payload);
    }

    // Check authentication state
    if (this.auth.getState() != AuthState.Authenticated)
    {
      return new ResponseTask (response, this.sender);
    }

    state = new SessionInfo ();

    DatabaseSchema mia = this.connectionInfo.catalog.getSchema (
        this.auth.getUserName ());

    state.user = (UserSchema) mia.clone();
    state.user.setClientName (getClientName ());

    // Without a session manager no external login is performed

    if (this.connectionInfo.sessionManager == null)
    {
      monitor = new SessionMonitor (this, state, connectionInfo, sender, null);
      monitor.setCatalog (this.connectionInfo.catalog);

      if (auth.getDatabaseName() != null)
      {
        if (!monitor.useDatabase (auth.getDatabaseName()))
        {
          String msg = Messages.format ("Unknown database '{0}'.", new Object[] {auth.getDatabaseName()});
          logger.log (0, getConnectionId(), msg);
          return new PayloadTask (monitor, new SqlError(1049, "42000", msg));
        }

        state.database = this.connectionInfo.catalog
            .getDatabase (auth.getDatabaseName());
      }

      // Register the connection with the server
      ((ServerRegistry) this.server).addConnection (
          this.connectionKey, monitor);

      return new ResponseTask (response, sender);
    }

    try
    {
      this.connectionInfo.sessionManager.login (
          this.connectionKey, mia.getName (),
          this.auth.getAuthData ());
    }
    catch (Exception ve)
    {
      SqlError err = SqlError.LOGIN_FAILED.withMessage(ByteIoException.messageOf(ve));

      logger.log (0, getConnectionId(), err.getMessage());

      byte[] error = CipherUtil.encodeError (Packet.createHeader (
          request.sequence), err, CollationInfo.DEFAULT_CHARSET);

      shutDown[0] = true;
      return new ResponseTask (error, this.sender);
    }

    this.connectionInfo.sessionManager.addSession (getConnectionId(), mia.getName());
    monitor = new SessionMonitor (this, state,
        this.connectionInfo, sender, ((SettingsOwner) this.server).getSettings ());
    monitor.setCatalog (this.connectionInfo.catalog);

    if (auth.getDatabaseName () != null)
    {
      if (!monitor.useDatabase (auth.getDatabaseName ()))
      {
        String msg = Messages.format ("Unknown database '{0}'.", new Object[] {auth.getDatabaseName ()});
        logger.log (0, getConnectionId(), msg);
        return new PayloadTask (monitor, new SqlError (1049, "42000", msg));
      }

      state.database = this.connectionInfo.catalog.getDatabase (auth.getDatabaseName ());
    }

    // Register the connection with the server
    ((ServerRegistry) this.server)
        .addConnection (this.connectionKey, monitor);
    
    return new ResponseTask (response, sender);
  }

  private CommandResult handlePacket (Packet packet, boolean[] shutDown)
  {
    if (this.auth.getState() != AuthState.Authenticated)
    {
      return processPacket (packet, shutDown);
    }

    Charset queryCs = monitor != null ? monitor.getCharset()
        : CollationInfo.DEFAULT_CHARSET;

    BindPacket bindRequest = null;

    try
    {
      bindRequest = BindPacket.parse (packet.payload, queryCs);
    }
    catch (QueryParseException v)
    {
      logger.log (0, getConnectionId(),
          Messages.format ("The query failed: '{0}'.", new Object[] {ErrorFormatter.format (v)}));

      SqlError a = SqlError.GENERAL.withMessage (Messages.format ("The query failed: '{0}'.",
          new Object[] {ByteIoException.messageOf (v)}));

      byte[] b = CipherUtil.encodeError (
          Packet.createHeader (packet.sequence), a, queryCs);

      return new ResponseTask (b, this.sender);
    }

    return executeQuery (bindRequest);
  }

  private class ServerCallback implements ServerEventListener
  {
    private BaseServer server;
    // The ID tying to the currently owning server.
    private String id;

    public ServerCallback (BaseServer server, String id)
    {
      this.server = server;
      this.id = id;
    }

    /**
     * Notifies the server of an event.
     */
    @Override
    public void onEvent (String eventName)
    {
      this.server.notifyEvent (this.id, eventName);
    }

    /**
     * Forwards data to the server.
     */
    @Override
    public void onData (byte[] data, String eventName, String className, String location, String catId, boolean[] shuttingDown)
    {
      server.notifyData (this.id, data, eventName, className, location, catId, shuttingDown);
    }

  }

  protected class NoopHandler implements ScramblerCallback
  {
    protected NoopHandler ()
    {
    }

    /**
     * Ignores all notifications.
     */
    @Override
    public void onValue (String eventName, String sqlText)
    {
    }
  }

}
