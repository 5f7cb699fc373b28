package DortaVio;

/**
 * NodeVisitor that walks a table reference tree and records which kinds of
 * expressions and relations it contains.
 */
class FlagCollectingVisitor implements NodeVisitor {

  /**
   * Whether a RowExpression was found
   */
  private boolean rowExpressionFound = false;

  /**
   * Whether a LiteralExpression was found
   */
  private boolean literalExpressionFound = false;

  /**
   * Whether a queried Relation was found
   */
  private boolean relationQueried = false;

  /**
   * Default constructor
   */
  public FlagCollectingVisitor() {
  }

  /**
   * @see NodeVisitor#visitNode(TableRef2 node)
   */
  @Override
  public void visitNode(TableRef2 node) throws SqlException {

    // A null node, or the end of a join chain, is ignored.
    if (node == null) {
      return;
    }

    if (node.hasSubquery()) {
      // visit the subquery
      try {
        // Any exception from the subquery, including an SqlException, is wrapped in a new
        // SqlException.
        node.getSubquery().accept(this);
      } catch (Exception e) {
        throw new SqlException(null, null, e);
      }
    }

    // visit the condition of the node
    if (node.hasCondition()) {
      visitExpression(node.getCondition());
    }

    // visit each join item
    while (node.hasJoins()) {
      JoinItem join = node.getJoin();
      visitNode(join.getTable());
      node = join.getTable();
    }
  }

  /**
   * @see NodeVisitor#visitQuery(JoinVisitable r)
   */
  @Override
  public void visitQuery(JoinVisitable r) throws SqlException {
    // Only a Relation that reports being queried sets the flag. Flags are never cleared, so one
    // instance accumulates results across visits.
    if (r instanceof Relation) {

      if (((Relation) r).isQueried()) {
        this.relationQueried = true;
      }
    }
  }

  /**
   * @see NodeVisitor#visitSpec(Column col)
   */
  @Override
  public void visitSpec(Column col) throws SqlException {
  }

  /**
   * @see NodeVisitor#visitExpression(Expression expr)
   */
  @Override
  public void visitExpression(Expression expr) throws SqlException {
    // record row expressions
    if (expr instanceof RowExpression) {
      // Only the expression passed in is checked; its subexpressions are not walked.
      rowExpressionFound = true;
    }

    // record literal expressions
    if (expr instanceof LiteralExpression) {
      literalExpressionFound = true;
    }
  }

  /**
   * Returns whether a RowExpression was found.
   *
   * @return boolean
   */
  public boolean getRowExpressionFound() {
    return rowExpressionFound;
  }

  /**
   * Returns whether a LiteralExpression was found.
   *
   * @return boolean
   */
  public boolean getLiteralExpressionFound() {
    return literalExpressionFound;
  }

  /**
   * Returns whether a queried Relation was found.
   *
   * @return boolean
   */
  public boolean getRelationQueried() {
    return this.relationQueried;
  }
}
