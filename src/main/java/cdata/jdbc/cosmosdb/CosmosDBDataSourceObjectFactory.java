/*
 * Rebuilds data source objects from the JNDI References that CosmosDBDataSource.getReference
 * produces. It reads the stored class-name and URL addresses, checks both, and creates the plain
 * or pooled data source that the class name selects. Any other reference shape ends in an
 * exception from ExceptionMapper.
 */
package cdata.jdbc.cosmosdb;

import DortaVio.ExceptionMapper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class CosmosDBDataSourceObjectFactory implements ObjectFactory {

  public static final String DATA_SOURCE = CosmosDBDataSource.class.getName();
  public static final String POOLED_DATA_SOURCE = CosmosDBConnectionPoolDataSource.class.getName();

  public Object getObjectInstance(Object ref, Name name, Context nameCtx, Hashtable env) throws Exception {
    // The cast assumes a Reference; any other object type throws ClassCastException.
    Reference reference = (Reference) ref;
    RefAddr classRefAddr = reference.get(CosmosDBDataSource.REF_NAME_CLASS);
    if ((null == classRefAddr) || (null == classRefAddr.getContent())) {
      throw ExceptionMapper.fromMessage("Invalid class name of the DataSource Reference.");
    }
    RefAddr urlRefAddr = reference.get(CosmosDBDataSource.REF_NAME_URL);
    // An empty URL is rejected as well as a missing one, so a reference saved while the data
    // source had no URL cannot be restored.
    if ((null == urlRefAddr) || (null == urlRefAddr.getContent()) || (0 == ((String) urlRefAddr.getContent()).length())) {
      throw ExceptionMapper.fromMessage("Invalid url connection string of DataSource Reference.");
    }

    // Check that it is a declarative DataSource Reference and not something else
    // passed on by JNDI.
    String className = (String) classRefAddr.getContent();

    // Matching uses exact fully qualified names. getReference records getClass().getName(), so a
    // reference from a subclass falls through to the final exception.
    if (DATA_SOURCE.equals(className)) {
      return new CosmosDBDataSource((String) urlRefAddr.getContent());
    } else if (POOLED_DATA_SOURCE.equals(className)) {
      return new CosmosDBConnectionPoolDataSource((String) urlRefAddr.getContent());
    } else {
      throw ExceptionMapper.fromMessage("Invalid CosmosDBDataSource Reference.");
    }

  }
}
