/*
 * Subclasses replace leaves by overriding the hooks rewriteColumn, rewriteLiteral and
 * rewriteOperand, which return their input unchanged by default. rewriteExpression sends Column
 * nodes to rewriteNode and Expression nodes to rewriteCriteria, and both recurse back into
 * rewriteExpression for their operands. Change is detected by reference identity, so a hook must
 * return the very same instance to signal no change. The mode field records the context: the first
 * top-level node moves it out of NONE, and it is switched to FORMULA for the time formula
 * arguments are rewritten.
 */
package DortaVio;

// Walks an expression tree and rebuilds only the nodes whose children changed.
abstract class ExpressionRewriter
{
  /**
   * rewrite never sets this back to NONE, so a second rewrite on the same instance keeps the mode
   * left by the first.
   */
  protected RewriteMode mode = RewriteMode.NONE;

  protected AbstractSignatureNode input;
  private AbstractSignatureNode result;

  protected ExpressionRewriter()
  {
  }

  /**
   * Returns true only when the root came back as a different object; the new tree is then read
   * through getResult.
   */
  protected boolean rewrite( AbstractSignatureNode ee) throws Exception {
    this.input = ee;
    this.result = rewriteExpression(this.input);

    return this.result != this.input;
  }

  protected AbstractSignatureNode getResult() {
    return this.result;
  }

  protected AbstractSignatureNode rewriteExpression( AbstractSignatureNode e)
    throws Exception
  {
     Column node;
     AbstractSignatureNode cc = e;
    // Nodes that are neither Column nor Expression are returned unchanged and leave mode as it is.
    if ((e instanceof Column)) {
      if (this.mode == RewriteMode.NONE)
        this.mode = RewriteMode.COLUMNS;

      node = rewriteNode((Column)e);
      cc = node;
    }
    else if ((e instanceof Expression)) {
      if (this.mode == RewriteMode.NONE) {
        this.mode = RewriteMode.CRITERIA;
      }

       Expression b = rewriteCriteria((Expression)e);
      cc = b;
    }

    return cc;
  }

  protected Column rewriteNode( Column node)
    throws Exception
  {
     Column node2 = node;
    // Column subtypes are tested in this order. A Column of any other type is returned as is,
    // without a hook being called.
    if ((node instanceof ColumnRef))
    {
       ColumnRef column = (ColumnRef)node;
      node2 = rewriteColumn(column);
    } else if ((node instanceof ColumnSpec2))
    {
       ColumnSpec2 formula = (ColumnSpec2)node;
      node2 = rewriteFormula(formula);
    }
    else if ((node instanceof SqlParameter))
    {
       SqlParameter comparison = (SqlParameter)node;
      node2 = rewriteComparison(comparison);
    }
    else
    {
       SqlSubquery rr;
      if ((node instanceof SqlSubquery))
      {
        rr = (SqlSubquery)node;
        node2 = rewriteLiteral(rr);
      }
      else {
        SqlNullLiteral l;
        if ((node instanceof SqlNullLiteral))
        {
          l = (SqlNullLiteral)node;
          node2 = rewriteOperand(l);
        }
      }
    }

    return node2;
  }

  protected Column rewriteOperand( SqlNullLiteral operand)
    throws Exception
  {
    return operand;
  }

  protected Column rewriteColumn( ColumnRef column)
    throws Exception
  {
    return column;
  }

  protected Column rewriteFormula( ColumnSpec2 formula)
    throws Exception
  {
     ColumnList<AbstractSignatureNode> operands = new ColumnList();
     // The outer mode is saved and restored, so a formula nested inside criteria sees FORMULA for
     // its arguments and CRITERIA again afterwards.
     RewriteMode originalMode = this.mode;
     boolean changed = false;
    this.mode = RewriteMode.FORMULA;
    for ( AbstractSignatureNode e : formula.getArguments()) {
      AbstractSignatureNode rewrittenOperand = rewriteExpression(e);
      operands.add(rewrittenOperand);
      // Every argument is rewritten even after a change is found. If only the second of three
      // arguments changes, a new ColumnSpec2 is built with all three, keeping the name and alias.
      changed |= (rewrittenOperand != e);
    }

    this.mode = originalMode;

    if (!changed) {
      return formula;
    }

    return new ColumnSpec2(formula.getName(), formula.getAlias(), operands);
  }

  protected Column rewriteComparison( SqlParameter comparison)
    throws Exception
  {
     // The condition must be a BinaryPredicate; any other type fails the cast with
     // ClassCastException.
     BinaryPredicate originalCc = (BinaryPredicate)comparison.getCondition();
     BinaryPredicate newCc = originalCc;

     AbstractSignatureNode leftOperand = originalCc.getLeft();
     AbstractSignatureNode rightOperand = originalCc.getRight();
     AbstractSignatureNode leftRewritten = rewriteExpression(leftOperand);
     AbstractSignatureNode rightRewritten = rewriteExpression(rightOperand);
    if ((leftRewritten != leftOperand) || (rightRewritten != rightOperand)) {
      newCc = new BinaryPredicate(leftRewritten, originalCc.getOperator(), originalCc.getModifier(), rightRewritten, originalCc.getOption());
    }

    // newCc differs only when an operand changed; the new SqlParameter keeps the original alias.
    if (newCc != originalCc) {
      return new SqlParameter(comparison.getAlias(), newCc);
    }

    return comparison;
  }

  protected Column rewriteLiteral( SqlSubquery literal) throws Exception
  {
    return literal;
  }

  protected Expression rewriteCriteria( Expression criteria) throws Exception
  {
    // LogicalExpr, BinaryPredicate and NegatedBooleanExpression are rebuilt when an operand
    // changes, and any other criteria type is returned unchanged. Both operands are always
    // rewritten before they are compared, so the hooks see every leaf.
    if ((criteria instanceof LogicalExpr))
    {
       LogicalExpr binary = (LogicalExpr)criteria;

       AbstractSignatureNode leftOperand = binary.getLeft();
       AbstractSignatureNode leftRewritten = rewriteExpression(leftOperand);
       AbstractSignatureNode rightOperand = binary.getRight();
       AbstractSignatureNode rightRewritten = rewriteExpression(rightOperand);
      if ((leftRewritten != leftOperand) || (rightRewritten != rightOperand)) {
        return new LogicalExpr(leftRewritten, binary.getOperator(), rightRewritten);
      }
    }
    else if ((criteria instanceof BinaryPredicate)) {
       BinaryPredicate binary = (BinaryPredicate)criteria;

       AbstractSignatureNode leftOperand = binary.getLeft();
       AbstractSignatureNode leftRewritten = rewriteExpression(leftOperand);
       AbstractSignatureNode rightOperand = binary.getRight();
       AbstractSignatureNode rightRewritten = rewriteExpression(rightOperand);
      if ((leftRewritten != leftOperand) || (rightRewritten != rightOperand)) {
        return new BinaryPredicate(leftRewritten, binary.getOperator(), binary.getModifier(), rightRewritten, binary.getOption());
      }
    }
    else if ((criteria instanceof NegatedBooleanExpression))
    {
       NegatedBooleanExpression predicate = (NegatedBooleanExpression)criteria;

       AbstractSignatureNode rewrittenOperand = rewriteExpression(predicate.getOperand());
      if (rewrittenOperand != predicate.getOperand()) {
        return new NegatedBooleanExpression(rewrittenOperand);
      }
    }

    return criteria;
  }

  /**
   * The context a node is rewritten in: NONE until the first node, COLUMNS or CRITERIA from the
   * root's kind, and FORMULA inside formula arguments.
   */
  public static enum RewriteMode
  {
    NONE, 
    COLUMNS, 
    FORMULA, 
    CRITERIA;

    private RewriteMode()
    {
    }
  }
}
