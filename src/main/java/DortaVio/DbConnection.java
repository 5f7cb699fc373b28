package DortaVio;

/**
 * An engine connection as its services (executors, authenticators, providers) see it:
 * its properties, its log, its functions and its closing.
 */
public interface DbConnection {

  String getProperty(String name);

  void setProperty(String name, String value);

  LogWriter getLogWriter();

  /** The functions known to the statements of a relation (all the connection's functions for null). */
  FunctionRegistry getFunctionRegistry(JoinVisitable relation);

  void close() throws SqlException;
}
