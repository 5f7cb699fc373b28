/*
 * Translates a SQL filter tree into a Lucene query string and collects the parts it cannot
 * translate as residual WHERE clauses. buildQuery walks AND/OR nodes recursively. Each
 * BinaryPredicate leaf goes to buildTermClause, which checks the column and operator with
 * isSupportedOperator and then formats the value with buildValueClause and the escape and date
 * helpers. Leaves that cannot be translated, and OR nodes with an untranslated side, are recorded
 * in residualFilters. That list is filled only as a side effect of toString, so toString must run
 * before getResidualFilters is read.
 */
package DortaVio;

import java.util.ArrayList;

public class LuceneFilterTranslator {
  private final AbstractSignatureNode filter;
  protected final ResultColumnList context;

  /**
   * Clauses the Lucene query does not cover, which the caller must still evaluate. buildQuery
   * appends to it, and only toString's failure path resets it.
   */
  private ArrayList<ClauseMapping> residualFilters;

  public LuceneFilterTranslator(AbstractSignatureNode filter, ResultColumnList context) {
    this.filter = filter;
    this.context = context;
    this.residualFilters = new ArrayList<>();
  }

  /**
   * Returns the Lucene text for a subtree, or null when no part of it could be translated, adding
   * untranslatable parts to residualFilters as it recurses.
   */
  protected String buildQuery(AbstractSignatureNode filter) throws SqlException {
    StringBuilder sb = new StringBuilder();

    if (filter instanceof LogicalExpr) {
      LogicalExpr node = (LogicalExpr) filter;

      sb.append("(");

      int residualStart = residualFilters.size();
      String leftTerm = buildQuery(node.getLeft());
      String rightTerm = buildQuery(node.getRight());

      LogicalOp op = node.getOperator();

      // An AND can be split: a null side keeps its residual entry and the other side alone is
      // pushed down, so x=1 AND f(y) yields (x:1) with f(y) left residual.
      if (op == LogicalOp.And) {
        if (leftTerm == null && rightTerm == null) {
          return null;
        } else if (leftTerm == null && rightTerm != null) {
          sb.append(rightTerm);
        } else if (leftTerm != null && rightTerm == null) {
          sb.append(leftTerm);
        } else {
          sb.append(leftTerm).append(" AND ").append(rightTerm);
        }
      } else if (op == LogicalOp.Or) {
        // An OR with an untranslated side cannot be partly pushed down, so the residuals its
        // children added since residualStart are removed and the whole OR node is recorded as one
        // residual instead.
        if (leftTerm == null || rightTerm == null) {
          residualFilters.subList(residualStart, residualFilters.size()).clear();
          residualFilters.add(new ClauseMapping(ClauseType.Where, filter));
          return null;
        }

        sb.append(leftTerm).append(" OR ").append(rightTerm);
      } else {
        return null;
      }
      sb.append(")");

    } else if (filter instanceof BinaryPredicate) {
      StringBuilder term = buildTermClause((BinaryPredicate) filter);
      if (term != null) {
        sb.append(term);
      } else {
        ClauseMapping node = new ClauseMapping(ClauseType.Where, filter);
        residualFilters.add(node);
      }
    } else {
      ClauseMapping node = new ClauseMapping(ClauseType.Where, filter);
      residualFilters.add(node);
    }

    return sb.length() == 0 ? null : sb.toString();
  }

  /**
   * Builds field:value for one comparison. It returns null when resolve returns false, when the
   * column's filterable flag is off (the flag defaults to true), or when the operator is
   * unsupported for the column type.
   */
  protected StringBuilder buildTermClause(BinaryPredicate predicate) throws SqlException {
    StringBuilder sb = new StringBuilder();

    ComparisonOperator op = predicate.getOperator();
    FilterTarget fieldName = new FilterTarget();
    FilterTarget fieldValue = new FilterTarget();

    boolean isFirstSelectItem = ColumnCatalog.resolve(predicate, fieldName, fieldValue, context, op, "");
    if (isFirstSelectItem) {
      int fieldType = fieldName.getColumn().getType();

      boolean isLucineIndexable = StringUtils.isEnabled(fieldName.getColumn().getExtraInfo("other:filterableinlucine"),
          true);
      if (!(isLucineIndexable && isSupportedOperator(op, fieldType, fieldName.getColumn().isTextual()))) {
        return null;
      }

      String fieldNameStr = fieldName.getColumn().getExtraInfo("other:internalname");
      String valueString = buildValueClause(fieldValue, fieldType, op);

      // An IN list becomes field:("a" OR "b"), a single VARCHAR value is quoted as a phrase, and
      // other types use the escaped bare term.
      if (fieldValue.getValues() != null) {
        sb.append(fieldNameStr).append(":").append("(").append(valueString).append(")");
      } else if (fieldType == java.sql.Types.VARCHAR) {
        sb.append(fieldNameStr).append(":").append("\"").append(valueString).append("\"");
      } else {
        sb.append(fieldNameStr).append(":").append(valueString);
      }
    }

    return sb.length() == 0 ? null : sb;
  }

  /**
   * VARCHAR or textual columns allow EQUAL and IN, non-textual TIMESTAMP columns also allow the
   * four range comparisons, and every other type allows EQUAL only.
   */
  protected boolean isSupportedOperator(ComparisonOperator op, int fieldType, boolean isColumnTextual) {
    if (!(fieldType == java.sql.Types.VARCHAR || isColumnTextual)) {
      if (fieldType == java.sql.Types.TIMESTAMP) {
        return op == ComparisonOperator.EQUAL || op == ComparisonOperator.IN ||
            op == ComparisonOperator.BIGGER || op == ComparisonOperator.BIGGER_EQUAL ||
            op == ComparisonOperator.SMALLER
            || op == ComparisonOperator.SMALLER_EQUAL;
      }

      return op == ComparisonOperator.EQUAL;
    } else {
      return op == ComparisonOperator.EQUAL || op == ComparisonOperator.IN;
    }
  }

  /**
   * Timestamps go through formatDateTerm for equality and IN, and become open-ended bracketed
   * ranges for comparisons, so BIGGER gives [v TO *] and SMALLER_EQUAL gives [* TO v].
   */
  protected String buildValueClause(FilterTarget fieldValue, int fieldType, ComparisonOperator op) throws SqlException {
    StringBuilder sb = new StringBuilder();

    // for operator IN
    if (fieldValue.getValues() != null) {
      boolean hasTimestampDate = fieldType == java.sql.Types.TIMESTAMP;

      for (int i = 0; i < fieldValue.getValues().size(); i++) {
        String val = fieldValue.getValues().get(i);

        if (i != 0) {
          sb.append(" OR ");
        }

        sb.append("\"").append(hasTimestampDate ? formatDateTerm(val, false, false) : escapePhrase(val)).append("\"");
      }
    } else {
      // single value
      if (fieldType == java.sql.Types.TIMESTAMP) {
        String valStr = fieldValue.getValue();

        if (op == ComparisonOperator.BIGGER) {
          sb.append("[").append(formatRangeBound(valStr, fieldType, true, true)).append(" TO ").append("*]");
        } else if (op == ComparisonOperator.BIGGER_EQUAL) {
          sb.append("[").append(formatRangeBound(valStr, fieldType, true, false)).append(" TO ").append("*]");
        } else if (op == ComparisonOperator.SMALLER_EQUAL) {
          sb.append("[*").append(" TO ").append(formatRangeBound(valStr, fieldType, false, false)).append("]");
        } else if (op == ComparisonOperator.SMALLER) {
          sb.append("[*").append(" TO ").append(formatRangeBound(valStr, fieldType, false, true)).append("]");
        } else if (op == ComparisonOperator.EQUAL) {
          sb.append(formatDateTerm(valStr, false, false));
        }
      } else if (fieldType == java.sql.Types.VARCHAR) {
        sb.append(escapePhrase(fieldValue.getValue()));
      } else {
        sb.append(escapeTerm(fieldValue.getValue()));
      }
    }

    return sb.toString();
  }

  /**
   * Escapes only backslash and double quote, because the result is placed inside quotes, so a"b
   * becomes a\"b.
   */
  private static String escapePhrase(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' || c == '"') {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Puts a backslash before each Lucene query-syntax character and each whitespace character, so
   * 1-2 becomes 1\-2 and "a b" becomes a\ b.
   */
  private static String escapeTerm(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ("\\+-!():^[]\"{}~*?|&/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Runs the translation. On SqlException the partial residuals are discarded and the whole filter
   * becomes the single residual, with null meaning nothing is pushed down to Lucene.
   */
  @Override
  public String toString() {
    String exp = null;
    try {
      exp = buildQuery(filter);
    } catch (SqlException e) {
      residualFilters.clear();
      residualFilters.add(new ClauseMapping(ClauseType.Where, filter));
      exp = null;
    }

    return exp;
  }

  public ArrayList<ClauseMapping> getResidualFilters() {
    return residualFilters;
  }

  /**
   * Only timestamp values are converted; any other type passes through unchanged.
   */
  private static String formatRangeBound(String value, int fieldType, boolean noMicroseconds, boolean roundUp)
      throws SqlException {
    if (fieldType == java.sql.Types.TIMESTAMP) {
      return formatDateTerm(value, noMicroseconds, roundUp);
    }
    return value;
  }

  /**
   * Parses the value and emits the base time as one digit string of year, month, day, hour, minute
   * and second, with each field after the year padded to two digits.
   */
  private static String formatDateTerm(String value, boolean noMicroseconds, boolean roundUp) throws SqlException {
    ClockProvider clockProvider = ClockProvider.parse(value, false, true);
    ClockProvider dateTime = clockProvider.getBase();

    // exclusive bounds shift the parsed value by one unit, up or down
    if (roundUp) {
      clockProvider.shift(noMicroseconds ? 1 : -1);
    }

    StringBuilder sb = new StringBuilder();
    sb.append(dateTime.year()).append(padTwoDigits(dateTime.month())).append(padTwoDigits(dateTime.day()))
        .append(padTwoDigits(dateTime.hour())).append(padTwoDigits(dateTime.minute()))
        .append(padTwoDigits(dateTime.second()));

    return sb.toString();
  }

  /**
   * Left-pads one-digit values, so 7 becomes 07 and 12 stays 12.
   */
  private static String padTwoDigits(int i) {
    String str = i + "";
    if (str.length() == 1) {
      str = "0" + str;
    }
    return str;
  }
}
