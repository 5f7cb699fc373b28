package DortaVio;

/**
 * Contains common internals for command handlers whose command types
 * deal with databases on the server.
 */
abstract class AbstractDatabaseCommand implements CommandHandler
{

  protected final ServerLogger context;
  protected ConnectionContext connection;
  protected final DatabaseHelper helper;
  /**
   * One instance shared by every handler of every subclass.
   */
  protected static final SharedState sharedState = new SharedState();

  /**
   * Creates a new instance of this class.
   * @param connection the <code>ConnectionContext</code> representing
   *   the connection on which this command handler executes
   * @param context the <code>ServerLogger</code> used by this instance
   */
  protected AbstractDatabaseCommand(ConnectionContext connection, ServerLogger context)
  {
    this.connection = connection;
    this.context = context;
    // Built from the connection given here; reassigning connection later leaves helper on the
    // original one.
    helper = new DatabaseHelper(this.connection);
  }

  /**
   * Returns a <code>DatabaseHandle</code> object to use to access
   * the specified database on the server.
   * @param name the name of the database to get
   * @return the <code>DatabaseHandle</code> that can be used to access
   *   the specified database
   *   
   * @throws Exception if the database is unknown
   */
  protected DatabaseHandle getDatabase(String name) throws Exception
  {
    // Never returns null: an unknown name always throws.
    DatabaseObject db = connection.getDatabases().find(name);
    if (db != null) return db.getHandle();
    throw new SqlException("Connection", LocalizedMessages.format( "Unknown database '{0}'.", new Object[]{name}));
  }

  /**
   * Same lookup and error as getDatabase, for callers that need only the existence check.
   */
  protected void checkDatabaseExists(String databaseName) throws Exception
  {
    DatabaseObject db = connection.getDatabases().find(databaseName);
    if(db != null) return;

    throw new SqlException("Connection", LocalizedMessages.format("Unknown database '{0}'.", new Object[]{databaseName}));
  }

  @Override
  public abstract CommandResult execute(BindPacket command) throws Exception;

}
