/*
 * Contract for objects that write to a ServiceContext or an ExpressionVisitor and report a name.
 */
package DortaVio;

public interface StreamWritable {

  public void writeContext(ServiceContext context) throws SqlException;

  public void writeExpression(ExpressionVisitor visitor) throws SqlException;

  public String getName();

}
