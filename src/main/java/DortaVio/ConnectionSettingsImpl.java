package DortaVio;

import java.util.Hashtable;

/**
 * The engine connection as the JDBC layer sees it: the engine's {@link Connection2} with the
 * settings, logging and statement services that the driver's connection and statements use.
 */
public class ConnectionSettingsImpl extends Connection2 {

  /** The most rows a trial licence lets a query return (-1: no limit). */
  public int rowsLimit = -1;

  private StatementFactory statementFactory;

  private final Hashtable<String, String> recordedCommands = new Hashtable<String, String>();

  public ConnectionSettingsImpl() {
    super();
  }

  public ConnectionSettingsImpl(String name) {
    super(name);
  }

  public int getProperty(String name, int defaultValue) {
    return getIntProperty(name, defaultValue);
  }

  public void setProperty(String name, Object value) {
    if (value == null || value instanceof String) {
      setProperty(name, (String) value);
    } else {
      putProperty(name, value);
    }
  }

  public int getInt(String name, int defaultValue) {
    return getIntProperty(name, defaultValue);
  }

  public void log(String message, int verbosity) {
    log(message, verbosity, "INFO", "Messag");
  }

  public void logMessage(String message, int verbosity) {
    log(message, verbosity, "EXEC", "Messag");
  }

  public int getLogVerbosity() {
    return getVerbosity();
  }

  public boolean isOpen() {
    return isConnected();
  }

  public void testConnection() throws Exception {
    connect();
  }

  public void setSchemaSource(KeyValueSource source) {
    setKeyValueSource(source);
  }

  public boolean isQueryPassthrough() {
    return isQueryPassThrough();
  }

  public boolean allowsAnyStatementInQuery() {
    return getBooleanProperty("AllowAnyStatementInQuery", false);
  }

  public TableRef getLastTable() {
    return getTableRef();
  }

  /** Forgets the results of the last statement (the table it touched and its generated rows). */
  public void releaseResults() {
    resetTableRef();
  }

  public synchronized StatementFactory getStatementFactory() {
    if (statementFactory == null) {
      statementFactory = createStatementFactory();
    }
    return statementFactory;
  }

  public BatchStatement createBatchStatement(JoinVisitable statement) {
    return createBatchExecutor(statement);
  }

  @SuppressWarnings("rawtypes")
  public Hashtable getColumnLocators(JoinVisitable statement) throws Exception {
    return getColumnMap(statement);
  }

  /** Records that a command of the connection was used, under its display name. */
  public void recordCommand(String command, String displayName) {
    if (!recordedCommands.containsKey(command)) {
      recordedCommands.put(command, displayName);
      log("Command used: " + displayName, 3);
    }
  }

  /** The commands recorded by {@link #recordCommand(String, String)}, by key. */
  public Hashtable<String, String> getRecordedCommands() {
    return recordedCommands;
  }
}
