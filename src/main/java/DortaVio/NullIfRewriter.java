package DortaVio;

/**
 * Rewrites NULLIFs
 */
final class NullIfRewriter
    implements TreeRewriter {

  private static final String FUNCTION_NAME = "NULLIF";

  /*
   * The NULLIF function is rewritten as a CASE.
   * NULLIF(a, b) => 
   *   CASE
   *     WHEN a <> b THEN a
   *     ELSE NULL
   * 
   * If the pattern matches, this returns the resulting
   * case statement representing the preceding NULLIF 
   * function
   */
  @Override
  public AbstractSignatureNode rewrite(Column expression) throws Exception {
    if (!CommonUtil.equalsIgnoreCase(FUNCTION_NAME, expression.getName())) {
      return expression;
    }

    // The cast relies on matches having confirmed a ColumnSpec2 with two arguments. rewrite checks
    // only the name itself.
    ColumnSpec2 function = (ColumnSpec2) expression;

    // CASE expects its list in this order: selector (null here), then a condition and value pair,
    // then the ELSE value. Argument 0 is placed in the list twice, as the same node.
    ColumnList cases = new ColumnList<>();
    // No selector
    cases.add(null);
    // Add Condition
    cases.add(new BinaryPredicate(
        function.getArguments().get(0),
        ComparisonOperator.NOT_EQUAL,
        function.getArguments().get(1)));

    // Add value to return
    cases.add(function.getArguments().get(0));

    // Else add NULL
    cases.add(new LiteralValue(Range.nullValue()));

    // The alias is carried over so the rewritten column keeps its output name.
    if (expression.hasAlias()) {
      return new ColumnSpec2(
          "CASE",
          function.getAlias(),
          cases);
    } else {
      return new ColumnSpec2("CASE", cases);
    }
  }

  @Override
  public boolean matches(Column expression) {
    // Only function nodes with exactly two arguments qualify, whatever the case of the name.
    if (!(expression instanceof ColumnSpec2)) {
      return false;
    }

    ColumnSpec2 function = (ColumnSpec2) expression;

    // Match the correct function name and 2 arguments
    return CommonUtil.equalsIgnoreCase(FUNCTION_NAME, function.getName())
        && 2 == function.getArguments().size();
  }
}
