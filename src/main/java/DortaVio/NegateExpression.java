/*
 * NEGATE function node whose result type is taken from its first argument the first time it is
 * asked for, then cached.
 */
package DortaVio;

import java.util.List;

final class NegateExpression extends FunctionExpression
{
  private TypeDescriptor cached;

  public NegateExpression( ColumnSpec2 col,  List<FunctionArgument> arguments)
  {
    super(col, "NEGATE", arguments);
  }

  // the result has the type of the single argument
  @Override
  public TypeDescriptor getResultType( QueryContext context)
    throws Exception
  {
    // The cache is per instance: the type resolved with the first context is returned for every
    // later context.
    if (this.cached == null)
      this.cached = getArgument(0).resolveType(context);
    return this.cached;
  }
}
