package DortaVio;

/**
 * An engine connection as its services (executors, authenticators, providers) see it:
 * its properties, its log and its closing.
 */
public interface DbConnection {

  String getProperty(String name);

  void setProperty(String name, String value);

  LogWriter getLogWriter();

  void close() throws SqlException;
}
