/*
 * Rewrites expression trees so that, in the criteria clause, every column reference whose name
 * matches one of the given paths is dropped, together with the comparisons that use it.
 * rewriteNode returns null for an excluded column, and rewriteExpression lets that null travel up
 * the tree. A logical expression keeps whichever operand survives, while a binary comparison
 * disappears as a whole when either side is gone.
 */
package DortaVio;

class ExcludingExpressionRule extends ExpressionRule {
    private String[] excludedPaths;


    public ExcludingExpressionRule(String[] pPaths) {
        excludedPaths = pPaths;
    }

    @Override
    protected AbstractSignatureNode rewriteNode(AbstractSignatureNode pOriginal) throws Exception {
        // Only columns in the criteria clause are excluded; columns in any other clause pass to
        // the base rewrite unchanged.
        if (ClauseKind.CRITERIA == clause && (pOriginal instanceof ColumnRef)) {
            String path = ((ColumnRef)pOriginal).getColumnName();
            for (String excluded : excludedPaths) {
                if (StringUtils.namesMatch(excluded, path)) {
                    return null;
                }
            }
        }
        return super.rewriteNode(pOriginal);
    }

    @Override
    protected Expression rewriteExpression(Expression pOriginal) throws Exception {
        if (pOriginal instanceof LogicalExpr) {
            LogicalExpr log = (LogicalExpr)pOriginal;
            AbstractSignatureNode first = rewriteNode(log.getLeft());
            AbstractSignatureNode second = rewriteNode(log.getRight());
            // The same object is returned when neither operand changed, so an unaffected tree is
            // never copied.
            if (first == log.getLeft() && second == log.getRight()) return log;
            if (first != null && second != null) {
                return new LogicalExpr(first, log.getOperator(), second);
            }
            // keep whichever side survived the exclusion
            if (first != null) return (Expression)first;
            if (second != null) return (Expression)second;
            // Both operands were excluded, so the whole logical expression is removed and the null
            // reaches the caller's rewrite in turn.
            return null;
        }
        else if (pOriginal instanceof BinaryPredicate) {
            BinaryPredicate pred = (BinaryPredicate)pOriginal;
            AbstractSignatureNode first = rewriteNode(pred.getLeft());
            AbstractSignatureNode second = rewriteNode(pred.getRight());
            if (first == pred.getLeft() && second == pred.getRight()) return pred;
            // A comparison with a missing side has no meaning, so it is removed instead of being
            // kept half-built.
            if (first == null || second == null) return null;
            return new BinaryPredicate(first, pred.getOperator(), second);
        }

        return super.rewriteExpression(pOriginal);
    }

}
