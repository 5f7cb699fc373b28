package DortaVio;

/**
 * Rewrite the special COALESCE function into an equivalent
 * expression using a CASE statement
 *
 */
final class CoalesceRewriter implements TreeRewriter {
  private static final String COALESCE_NAME = "COALESCE";

  /**
   * {@inheritDoc}
   */
  @Override
  public AbstractSignatureNode rewrite(Column spec) throws Exception {
    if (!StringUtils.equalsIgnoreCase(COALESCE_NAME, spec.getName())) {
      return spec;
    }

    ColumnList list = new ColumnList<>();
    list.add(null);
    // The cast assumes matches() passed. A COALESCE node of another type throws ClassCastException
    // here.
    ColumnSpec2 function = (ColumnSpec2) spec;

    // every argument but the last becomes an "IS NOT NULL" condition and its result
    for (int i = 0; i < function.getArguments().size() - 1; i++) {
      AbstractSignatureNode arg = function.getArguments().get(i);
      list.add(new BinaryPredicate(arg, ComparisonOperator.IS_NOT, new LiteralValue(Range.nullValue())));
      list.add(arg);
    }

    // The last argument is the fallback value. COALESCE(a, b, c) gives [null, a IS NOT NULL, a, b
    // IS NOT NULL, b, c].
    list.add(function.getArguments().get(
      function.getArguments().size() - 1)
    );

    if (function.hasAlias()) {
      return new ColumnSpec2("CASE", function.getAlias(), list);
    }

    return new ColumnSpec2("CASE", list);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean matches(Column spec) {
    if (!(spec instanceof ColumnSpec2))
      return false;

    ColumnSpec2 functionCall = (ColumnSpec2) spec;
    // A single-argument COALESCE is not matched, so it is never rewritten.
    return StringUtils.equalsIgnoreCase(COALESCE_NAME, functionCall.getName())
      && functionCall.getArguments().size() > 1;
  }
}
