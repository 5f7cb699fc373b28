/*
 * Chains result visitors through parent links. applyAll runs visitResult on this link and adds any
 * exception to the shared errors list when one was supplied. Its finally block then calls applyAll
 * on the parent, so the parent still runs after a failure here.
 */
package DortaVio;

import java.util.List;

public abstract class ChainedAction implements ResultVisitor
{
  protected final ChainedAction parent;
  protected final List<Exception> errors;

  protected ChainedAction(ChainedAction parent, List<Exception> errors)
  {
    this.parent = parent;
    this.errors = errors;

  }

  @Override
  abstract public void visitResult(JoinVisitable joinData, JoinContext context) throws Exception;

  public void applyAll(JoinVisitable joinData, JoinContext context)
  {
    try
    {
      visitResult(joinData, context);
    }
    catch(Exception ex)
    {
      if (errors != null)
      {
        errors.add(ex);
      }
    }
    finally
    {
      if (parent != null)
      {
        parent.applyAll(joinData, context);
      }
    }
  }

}
