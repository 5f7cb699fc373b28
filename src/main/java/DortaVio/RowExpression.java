package DortaVio;

/**
 * Expression that refers to a relation.
 */
public final class RowExpression extends Expression {

  /**
   * The source.
   */
  private final Relation source;

  /**
   * Creates an expression for the given source.
   *
   * @param source The source of the row.
   */
  public RowExpression(Relation source) {
    this.source = source;
  }

  /**
   * Passes this expression to the visitor.
   */
  @Override
  public void accept(NodeVisitor visitor) throws Exception {
    // Visitors recognize this type through visitExpression, as FlagCollectingVisitor does.
    visitor.visitExpression(this);
  }

  @Override
  public boolean isLiteral() {
    return false;
  }

  @Override
  public Range getRange() {
    // A whole relation has no bounded range, and it is neither literal nor constant.
    return Range.unbounded();
  }

  @Override
  public boolean isConstant() {
    return false;
  }

  @Override
  public void reset() throws Exception {
  }

  /**
   * Returns the source.
   *
   * @return Relation
   */
  public Relation getSource() {
    return this.source;
  }

  @Override
  public Object clone() {
    // The clone shares the same Relation instance; only the expression wrapper is new.
    return new RowExpression(getSource());
  }
}
