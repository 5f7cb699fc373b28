/*
 * SQL Server dialect bound to the jTDS JDBC driver class, which it sets on construction and
 * reports by name; createDriver makes new instances of the same type.
 */
package DortaVio;

class JtdsDriver extends SqlServerDialect 
{
  
  public final static String DRIVER_CLASS_NAME =
    "net.sourceforge.jtds.jdbc.Driver";

  public JtdsDriver()
  {
    super.setDriverClass( DRIVER_CLASS_NAME );
  }

  @Override
  public String getDriverClassName()
  {
    return DRIVER_CLASS_NAME;
  }

  @Override
  protected DatabaseDialect createDriver()
  {
    return new JtdsDriver();
  }

}
