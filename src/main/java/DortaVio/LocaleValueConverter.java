package DortaVio;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LocaleValueConverter extends ExpressionRule {

	private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private DateRangeContext connection;
	private ParsedStatement statement;

	LocaleValueConverter(DateRangeContext connection) {
		this.connection = connection;
	}

	@Override
	public void apply(ParsedStatement statement) throws Exception {
		// The statement is stored before traversal, because formatLiteral looks up tables in it.
		this.statement = statement;
		super.apply(statement);
	}

	@Override
	protected Column rewriteNode(Column node) throws Exception {
		// In the select list, only column refs that carry an expression are rewritten.
		if (this.clause == ClauseType.COLUMNS) {
			if (node instanceof ColumnRef) {
				ColumnRef colRef = (ColumnRef) node;
				if (colRef.getExpression() != null) {
					return (Column) formatLiteral(colRef, null);
				}
			}
		}
		return super.rewriteNode(node);
	}

	@Override
	protected Expression rewriteCondition(Expression expr) throws Exception {
		if (expr instanceof BinaryPredicate) {
			BinaryPredicate binExpr = (BinaryPredicate) expr;
			AbstractSignatureNode leftExpr = binExpr.getLeft();
			AbstractSignatureNode rightExpr = binExpr.getRight();

			// Rebuild a literal left operand with a data type matching its value
			if (ParserUtils.isLiteral(leftExpr)) {
				// A literal left operand is rebuilt as a NUMBER, BOOLEAN or STRING literal from
				// its value, or as a null literal. The new node is a different object, so the
				// predicate is rebuilt in that case.
				LiteralValue strconst = (LiteralValue) leftExpr;

				if (strconst != null) {
					Range range = strconst.getRange();
					Object value = range.getValue();
					if (value == null) {
						leftExpr = new LiteralValue(Range.nullValue());
					} else {
						if (ColumnCatalog.isNumber(value)) {
							leftExpr = new LiteralValue(DataType.NUMBER, range.format((String) null));
						} else if (value instanceof Boolean) {
							leftExpr = new LiteralValue(DataType.BOOLEAN, range.format((String) null));
						} else {
							leftExpr = new LiteralValue(DataType.STRING, range.format((String) null));
						}
					}
				}

			}
			// A literal on either side of a column ref is localized against that column's type.
			if (leftExpr instanceof ColumnRef && rightExpr instanceof LiteralValue) {
				rightExpr = formatLiteral((ColumnRef) leftExpr, (LiteralValue) rightExpr);
			} else if (leftExpr instanceof LiteralValue && rightExpr instanceof ColumnRef) {
				leftExpr = formatLiteral((ColumnRef) rightExpr, (LiteralValue) leftExpr);
			}

			// Nodes are compared by identity. An unchanged predicate is returned as the same
			// object.
			if (leftExpr != binExpr.getLeft() || rightExpr != binExpr.getRight()) {
				return new BinaryPredicate(leftExpr, binExpr.getOperator(), binExpr.getQualifier(), rightExpr);
			}
		}
		return expr;
	}

	private AbstractSignatureNode formatLiteral(ColumnRef colRef, LiteralValue node) throws Exception {

		boolean isColRefPassed = true;
		// A null node means the call came from rewriteNode. The literal then comes from the column
		// ref's expression, and a column ref is returned instead of a literal.
		if (node == null) {
			isColRefPassed = false;
			if (colRef.getExpression() instanceof LiteralValue) {
				node = (LiteralValue) colRef.getExpression();
			}
		}
		// Parameter markers are never rewritten.
		if (node != null && ! node.isParameter()) {
			Range r = node == null ? null : node.getRange();

			if (r != null) {

				DataType type = r.getType();

				if (type == DataType.NULL) {
					return isColRefPassed ? (AbstractSignatureNode) node : colRef;
				}

				Object value = r.getValue();
				Locale sourceLocale = this.connection.getSettings().getLocale();
				Locale targetLocale = Locale.US;

				if (value instanceof String && isNumeric(r.getType())) {

					// When the connection already uses the US locale, no table metadata is read.
					if (isSameLocale(sourceLocale, targetLocale)) {
						return isColRefPassed ? (AbstractSignatureNode) node : colRef;
					}

					// An unqualified column passes a null table name to the lookup.
					TableRef2 tRef = statement
							.getTableByName(colRef.getTableRef() == null ? null : colRef.getTableRef().getName());
					ResultColumnList rset = ColumnCatalog.getTableColumns(this.connection.getConnection(),
							tRef.getCatalog(), tRef.getSchema(), tRef.getName());
					String newValue = localizeValue(rset, colRef.getColumnName(), (String) value, sourceLocale, targetLocale);

					// A new node is built only when the text changed. The column alias is kept.
					if (!((String) value).equals(newValue)) {
						LiteralValue newNode = new LiteralValue(new Range(r.getType(), newValue));
						return isColRefPassed ? (AbstractSignatureNode) newNode
								: colRef.hasAlias() ? new ColumnRef(colRef.getTableRef(), colRef.getColumnName(), colRef.getAlias(), newNode)
								: new ColumnRef(colRef.getTableRef(), colRef.getColumnName(), newNode);
					}

				}

			}
		}

		return isColRefPassed ? (AbstractSignatureNode) node : colRef;

	}

	/**
	 * Whether the literal values of a statement are to be rewritten: the connection writes numbers
	 * in another locale than the one the source reads (en-US).
	 */
	public boolean needsConversion(ParsedStatement statement) {
		return statement != null && statement.getStatement() != null
				&& !isSameLocale(this.connection.getSettings().getLocale(), Locale.US);
	}

	private boolean isSameLocale(Locale l1, Locale l2) {
		// Two null locales count as the same.
		if (l1 == null) {
			return l2 == null;
		}
		return l1.equals(l2);
	}

	// Parses the value in srcLocale and formats it in targetLocale according to the column type.
	private String localizeValue(ResultColumnList rset, String colName, String str, Locale srcLocale,
			Locale targetLocale) {
		// Empty or null text, a table with no columns, or a metadata error all return the value
		// unchanged. A column that is not found counts as VARCHAR and is also left unchanged.
		if (str == null || str.length() <= 0) {
			return str;
		}

		if (rset == null || rset.getColumnCount() <= 0) {
			return str;
		}
		int type = Types.VARCHAR;
		if (rset.hasColumn(colName)) {
			try {
				type = rset.getColumnType(colName);
			} catch (Exception e) {
				return str;
			}
		}

		// Only DOUBLE and DECIMAL columns are converted. Example: "1,5" parsed in a German locale
		// is 1.5 and is written back as "1.5". A parse error keeps the original text.
		if (type == Types.DOUBLE) {
			try {
				double number = NumberFormat.getInstance(srcLocale).parse(str).doubleValue();
				return formatNumber(number, targetLocale);

			} catch (Exception e) {
				// keep the original value
			}
		} else if (type == Types.DECIMAL) {
			try {
				// Parsing into BigDecimal keeps every digit of a DECIMAL value.
				DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance(srcLocale);
				nf.setMaximumFractionDigits(Integer.MAX_VALUE);
				nf.setParseBigDecimal(true);
				Number number = nf.parse(str);
				return formatNumber(number, targetLocale);
			} catch (Exception e) {
				// keep the original value
			}
		}

		return str;
	}

	private static boolean isNumeric(DataType type) {
		if (type == DataType.NUMBER) {
			return true;
		}

		return false;

	}

	/**
	 * Formats the number according to the given locale. This method sets
	 * groupingUsed flag to false (so no group-separator is output)
	 * 
	 * @param number
	 * @param locale
	 * @return Formated number
	 */
	public static String formatNumber(double number, Locale locale) {
		// Grouping is off, so 1234567.5 becomes "1234567.5", not "1,234,567.5". The default
		// instance keeps at most three fraction digits.
		NumberFormat numberFmt = NumberFormat.getInstance(locale);
		numberFmt.setGroupingUsed(false);
		return numberFmt.format(number);
	}

	/**
	 * Formats the number according to the given locale. This method sets
	 * groupingUsed flag to false (so no group-separator is output)
	 * 
	 * @param number
	 * @param locale
	 * @return Formated number
	 */
	public static String formatNumber(Number number, Locale locale) {
		NumberFormat numberFmt = NumberFormat.getInstance(locale);
		numberFmt.setGroupingUsed(false);
		return numberFmt.format(number);
	}

	/**
	 * Formats the specified date according the given locale. The default date pattern is
	 * 'yyyy-MM-dd HH:mm:ss'. However, the preferred date pattern may be specified in the
	 * settings.
	 * 
	 * @param date
	 * @param locale
	 * @return Date as String
	 */
	public static String formatDate(Date date, Locale locale) {
		// The first preferred date format wins, and the default pattern applies only when none is
		// set. The settings are read on every call.
		String[] pattern_list = CosmosDbRegistry.settings.getValues(ConfigKey.PreferredDateFormats);
		String pattern = null;
		if (pattern_list != null && pattern_list.length > 0) {
			pattern = pattern_list[0];
		} else {
			pattern = DEFAULT_DATE_PATTERN;
		}

		// A new SimpleDateFormat is created per call, because instances of it hold parse state and
		// cannot be shared across threads.
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
		return dateFormat.format(date);
	}

	/**
	 * Formats the specified date according the given locale. The default timestamp pattern is
	 * 'yyyy-MM-dd HH:mm:ss'. However, the preferred date pattern may be specified in the
	 * settings.
	 * 
	 * @param date
	 * @param locale
	 * @return Date as String
	 */
	public static String formatTimestamp(Timestamp date, Locale locale) {
		String[] pattern_list = CosmosDbRegistry.settings.getValues(ConfigKey.PreferredDateFormats);
		String pattern = null;
		if (pattern_list != null && pattern_list.length > 0) {
			pattern = pattern_list[0];
		} else {
			pattern = DEFAULT_DATE_PATTERN;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
		return dateFormat.format(date);
	}

}
