package cdata.jdbc.cosmosdb;

import DortaVio.ConnectionPoolManager;
import DortaVio.ConnectionPropertyList;
import DortaVio.ConnectionSettingsImpl;
import DortaVio.CosmosDbDriverInfo;
import DortaVio.DbConnection;
import DortaVio.ExceptionMapper;
import DortaVio.SqlException;
import DortaVio.StringUtils;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for URLs <code>jdbc:cosmosdb:Name=Value;...</code>. It registers itself with the
 * DriverManager when the class is loaded.
 */
public class CosmosDBDriver implements Driver {
  private static final String URL_PREFIX = CosmosDbDriverInfo.urlPrefix;

  private static String rtk = null;

  static {
    try {
      DriverManager.registerDriver(new CosmosDBDriver());
    } catch (SQLException ex) {
      throw new RuntimeException(ex.getMessage(), ex);
    }
  }

  /** Sets the runtime key given to the connections opened afterwards. */
  public static void setRTK(String value) {
    rtk = value;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String connectionString = url.substring(URL_PREFIX.length());
    Hashtable<String, Object> props = new Hashtable<String, Object>();
    if (info != null) {
      Enumeration<?> names = info.propertyNames();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        String value = info.getProperty(name);
        if (value != null) {
          props.put(StringUtils.normalize(name), value);
        }
      }
    }
    if (!StringUtils.isNullOrEmpty(rtk) && !props.containsKey("rtk")) {
      props.put("rtk", rtk);
    }
    try {
      DbConnection engine = ConnectionPoolManager.getInstance().getConnectionWithProps(
          CosmosDbDriverInfo.productName, connectionString, props);
      return new CosmosDBConnection((ConnectionSettingsImpl) engine);
    } catch (SqlException ex) {
      throw ExceptionMapper.toSQLException(ex);
    } catch (Exception ex) {
      throw ExceptionMapper.fromException(ex);
    }
  }

  public boolean acceptsURL(String url) throws SQLException {
    return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    Properties given = new Properties();
    if (url != null && acceptsURL(url)) {
      for (String part : url.substring(URL_PREFIX.length()).split(";")) {
        int eq = part.indexOf('=');
        if (eq > 0) {
          given.setProperty(StringUtils.normalize(part.substring(0, eq).trim()), part.substring(eq + 1).trim());
        }
      }
    }
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        given.setProperty(StringUtils.normalize(name), info.getProperty(name));
      }
    }
    try {
      ConnectionPropertyList list = CosmosDbDriverInfo.getConnectionProperties();
      List<DriverPropertyInfo> result = new ArrayList<DriverPropertyInfo>();
      for (int row = 0; row < list.size(); row++) {
        String name = list.getPropertyName(row);
        String value = given.getProperty(StringUtils.normalize(name), list.getDefault(row));
        DriverPropertyInfo pi = new DriverPropertyInfo(name, value);
        pi.description = list.getShortDescription(row);
        pi.required = "true".equalsIgnoreCase(list.getRequired(row));
        String values = list.getValues(row);
        if (!StringUtils.isNullOrEmpty(values)) {
          pi.choices = values.split(",");
        }
        result.add(pi);
      }
      return result.toArray(new DriverPropertyInfo[result.size()]);
    } catch (Exception ex) {
      throw ExceptionMapper.fromException(ex);
    }
  }

  public int getMajorVersion() {
    return 20;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Feature is not supported.");
  }
}
