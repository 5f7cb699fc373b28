/*
 * Rewrites a subquery whose literal operand starts with "@@" into a SYSTEM_VARIABLE column spec.
 * The spec carries the literal's value as a string argument and keeps any alias. buildExpression
 * casts node.getValue() to LiteralValue without checking it, so it relies on matches having
 * accepted the node first.
 */
package DortaVio;

final class SystemVariableHandler implements ExpressionHandler
{

  @Override
  public AbstractSignatureNode buildExpression(Column node) throws Exception
  {

    LiteralValue v = (LiteralValue) node.getValue();
    ColumnList aliases = new ColumnList<>();

    aliases.add(new LiteralValue(DataType.STRING, v.getValue()));
    if(node.hasAlias())
      return new ColumnSpec2("SYSTEM_VARIABLE", node.getAlias(),
          aliases);
    else
      return new ColumnSpec2("SYSTEM_VARIABLE", aliases);
  }

  @Override
  public boolean matches(Column node)
  {
    if(!(node instanceof SqlSubquery))
      return false;

    SqlSubquery gts = (SqlSubquery) node;

    if (!ParserUtils.isLiteral(gts.getOperand()))
      return false;

    LiteralValue literal = (LiteralValue)gts.getOperand();
    String name = literal.getValue();

    // A null name or one without the "@@" prefix is not handled here.
    if(name != null && name.startsWith("@@"))
      return true;

    return false;
  }
}
