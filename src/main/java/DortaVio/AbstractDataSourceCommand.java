/*
 * Base for data commands tied to a schema locator. The constructor stores the context, argument
 * and options and takes the connection from the locator straight away, so the locator must not be
 * null. Subclasses supply execute and getResults. resolveHandler turns a string argument into a
 * Command by looking it up in CosmosDbRegistry's fallback registry and building an instance
 * through InstanceFactory.
 */
package DortaVio;

import java.util.Hashtable;
import java.util.List;

abstract class AbstractDataSourceCommand
  implements DataCommand
{
  protected Connection2 connection;
  protected SchemaLocator source;
  protected QueryContext2 context;
  protected Object argument;
  protected Hashtable options;

  protected AbstractDataSourceCommand( SchemaLocator source,
                                      QueryContext2 context,
                                       Object argument,
                                       Hashtable options)
  {

    this.context = context;
    this.argument = argument;
    this.options = options;
    this.source = source;
    // The connection is read once here, so later changes on the locator do not reach this command.
    this.connection = this.source.getConnection();
  }

  @Override
  public abstract void execute()
    throws Exception;

  @Override
  public abstract List<PropertyBag> getResults()
    throws Exception;

  public Connection2 getConnection() {
    return this.connection;
  }

  /**
   * Returns null when the fallback registry is null, when the string key is not registered, or
   * when the argument is neither a String nor a Command, so callers must handle a null handler.
   */
  protected Command resolveHandler() throws Exception {
     Command command = null;
    if ((this.argument instanceof String)) {
      if (CosmosDbRegistry.fallbackRegistry != null) {
        if (CosmosDbRegistry.fallbackRegistry.containsKey((String)this.argument)) {
           Object value = CosmosDbRegistry.fallbackRegistry.get((String)this.argument);
          command = (Command)InstanceFactory.createInstance(value);
        }
      }
    } else if ((this.argument instanceof Command)) {
      // a Command argument is not resolved here; null is returned
    }

    return command;
  }
}
