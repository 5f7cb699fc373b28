package cdata.jdbc.cosmosdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * Data source that keeps only a URL and opens a new driver connection on every getConnection call.
 * It can be bound in JNDI through getReference.
 */
public class CosmosDBDataSource implements Referenceable, DataSource {
  /** The class of the CosmosDBDataSourceObjectFactory */
  private static final String OBJECT_FACTORY_CLASS_NAME = CosmosDBDataSourceObjectFactory.class.getName();
  /** The key to look for the declarative class */
  public static final String REF_NAME_CLASS = "class";
  /** The key to look for the url */
  public static final String REF_NAME_URL = "_url";
  /** The key to query the login user */
  public static final String PROPERTY_NAME_USER = "user";
  /** The key to query the login password */
  public static final String PROPERTY_NAME_PWD = "password";

  /** URL to use to connect to the database. */
  private String url;

  private PrintWriter logWriter;

  /**
   * Referenceable data source default constructor is required for factory
   * instantiation
   */
  public CosmosDBDataSource() {
    this(null);
  }

  /** Data source constructor accepts the connection URL. */
  public CosmosDBDataSource(String ref) {
    url = ref;
  }

  @Override
  public synchronized Connection getConnection() throws SQLException {
    return getConnection(null, null);
  }

  @Override
  public synchronized Connection getConnection(String user, String pwd) throws SQLException {
    Properties props = new Properties();
    // A null user or password is left out rather than stored, since Properties rejects null
    // values.
    if (user != null) props.setProperty(PROPERTY_NAME_USER, user);
    if (pwd != null) props.setProperty(PROPERTY_NAME_PWD, pwd);
    return (new CosmosDBDriver()).connect(url, props);
  }

  /** Sets RTK on the Driver at runtime. */
  public void setRTK(String value) {
    // Sets a static value on the driver class, so it affects every data source in the JVM, not
    // just this one.
    CosmosDBDriver.setRTK(value);
  }

  @Override
  public PrintWriter getLogWriter() throws SQLException {
    return logWriter;
  }

  @Override
  public void setLogWriter(PrintWriter out) throws SQLException {
    logWriter = out;
  }

  @Override
  public void setLoginTimeout(int timeout) throws SQLException {
    // ignore timeout requests
  }

  @Override
  public int getLoginTimeout() throws SQLException {
    // use default timeouts
    return 0;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T unwrap(Class<T> iface)
      throws SQLException {
    return (T) this;
  }

  @Override
  public boolean isWrapperFor(Class<?> iface)
      throws SQLException {
    return iface.isInstance(this);
  }

  // -- Methods reqd for interface Referenceable
  @Override
  public Reference getReference() {
    // The reference names the object factory and records the concrete class, so a pool subclass is
    // restored as a pool data source.
    Reference ref = new Reference(getClass().getName(), OBJECT_FACTORY_CLASS_NAME, null);
    ref.add(new StringRefAddr(REF_NAME_CLASS, getClass().getName()));
    // The URL is the only state saved. A null URL here makes the factory refuse the reference.
    ref.add(new StringRefAddr(REF_NAME_URL, url));

    return ref;
  }

  /** Returns an URL to use to connect to the database. */
  public String getUrl() {
    return url;
  }

  /** Sets an URL to use to connect to the database. */
  public void setUrl(String url) {
    this.url = url;
  }

  /** Returns an URL to use to connect to the database. */
  public String getURL() {
    // Same as getUrl; both spellings read and write one field.
    return url;
  }

  /** Sets an URL to use to connect to the database. */
  public void setURL(String url) {
    this.url = url;
  }
}
