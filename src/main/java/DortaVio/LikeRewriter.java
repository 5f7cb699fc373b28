/*
 * Rewrites LIKE predicates whose constant pattern has no unescaped wildcard characters into
 * equality predicates, then hands the statement to the next filter. Any exception from the rewrite
 * is traced and swallowed, so the statement still reaches the next filter.
 */
package DortaVio;

final class LikeRewriter extends BaseFilter {

	public LikeRewriter(BaseFilter next) {
		super(next);
	}

	@Override
	public ParsedStatement filter(ParsedStatement sql) {
		try {
			new LikeToEqualRule().apply(sql);
		} catch (Exception ex) {
			if (tracer != null)
				tracer.trace(2, name, StringUtils.describe(ex));
		}

		if (next != null)
			return next.filter(sql);

		return sql;
	}

	class LikeToEqualRule extends ExpressionRule {

		@Override
		protected Expression visit(Expression expr) throws Exception {
			// Preconditions:
			if (!(expr instanceof BinaryPredicate))
				return super.visit(expr);

			BinaryPredicate node = (BinaryPredicate) expr;

			if (ComparisonOperator.LIKE != node.getOperator()) {
				return expr;
			}

			// Rule: a constant LIKE pattern without unescaped wildcards becomes an equality test
			char escChar = (node.getEscape() != null) ? node.getEscape().getOwner().asString((String) null).charAt(0) : 0;
			String chars = "%[]_";
			String likeExpr = node.getRight().getOwner().asString("");
			StringBuilder plain = new StringBuilder();
			// The loop can only clear success, never set it.
			boolean escSet = false, success = node.getRight().isEmptyNode();

			// With escape '!', "a!%b" yields plain "a%b" and succeeds, while "a%b" fails at '%'.
			for (int i = 0; i < likeExpr.length(); i++) {
				char c = likeExpr.charAt(i);
				if (escSet) {
					escSet = false;
					plain.append(c);
				} else if (c == escChar) {
					escSet = true;
				} else if (chars.indexOf(c) != -1) {
					success = false;
					break;
				} else {
					plain.append(c);
				}
			}

			if (success) {
				// The original right operand is reused when no escape characters were removed;
				// otherwise a new string literal holds the unescaped text.
				return new BinaryPredicate(node.getLeft(), ComparisonOperator.EQUAL, node.getModifier(),
						plain.length() == likeExpr.length() ? node.getRight() : new LiteralValue(DataType.STRING, plain.toString()), null);
			}
			return expr;
		}
	}
}
