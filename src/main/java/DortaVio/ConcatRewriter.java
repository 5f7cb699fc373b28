/*
 * Turns a chain of binary CONCAT operators into one CONCAT function call. The flattening walk is
 * shared by two callers. isConcatTree uses it only as a check. rewrite collects the leaf operands,
 * passes each leaf through ExpressionWalker with this rewriter, and builds the call from them.
 */
package DortaVio;

final class ConcatRewriter
	implements NodeRewriter
{

	@Override
	public boolean isConcatTree(AbstractSignatureNode node, AbstractSignatureNode schema)
	{
		// With null leaves the walk collects nothing and only reports whether the tree qualifies.
		return collectConcatLeaves(node, (ColumnList)null);
	}

	// Walks nested CONCAT operators and gathers their non-CONCAT operands into leaves
	private boolean collectConcatLeaves(AbstractSignatureNode node, ColumnList<AbstractSignatureNode> leaves)
	{
		Object operator;
		if(node instanceof SqlParameter)
			operator = (BinaryExpression)((SqlParameter)node).getExpression();
		else
		if(node instanceof BinaryExpression)
			operator = (BinaryExpression)node;
		else
		return false;
		if(((BinaryExpression) (operator)).getOperator() != OperatorType.CONCAT)
			return false;
		// The result is true only when every nested binary operand is itself CONCAT, and any
		// operand that is not a BinaryExpression counts as a leaf. For (a || b) || c the leaves
		// are a, b and c, left to right. If the left side were a + b, the walk would return false.
		boolean hasNonLeaf = true;
		if(((BinaryExpression) (operator)).getLeft() instanceof BinaryExpression)
			hasNonLeaf = collectConcatLeaves(((BinaryExpression) (operator)).getLeft(), leaves);
		else
		if(leaves != null)
			leaves.add(((BinaryExpression) (operator)).getLeft());
		boolean hasNonLeaf2 = true;
		if(((BinaryExpression) (operator)).getRight() instanceof BinaryExpression)
			hasNonLeaf2 = collectConcatLeaves(((BinaryExpression) (operator)).getRight(), leaves);
		else
		if(leaves != null)
			leaves.add(((BinaryExpression) (operator)).getRight());
		return hasNonLeaf && hasNonLeaf2;
	}

	@Override
	public AbstractSignatureNode rewrite(AbstractSignatureNode node, AbstractSignatureNode schema)
	{
		if(node instanceof SqlParameter)
		{
			// The wrapped operator is rewritten with the placeholder as context. If nothing
			// changed, the original placeholder is returned, and a rewritten function call is
			// rebuilt so it keeps the placeholder's alias.
			PlaceholderNode placeholder = (PlaceholderNode)node;
			BinaryExpression op = (BinaryExpression)placeholder.getTarget();
			AbstractSignatureNode res = rewrite(op, placeholder);
			if(res == op)
                return placeholder;
			if(placeholder.hasAlias() && (res instanceof FunctionCall))
			{
				FunctionCall f = (FunctionCall)res;
				return new FunctionCall(f.getFunctionName(), placeholder.getAlias(), f.getArguments());
			} else
			{
				return res;
			}
		}
		ColumnList<AbstractSignatureNode> leaves = new ColumnList<AbstractSignatureNode>();
		if(collectConcatLeaves(node, leaves))
		{
			for(int i = 0; i < leaves.size(); i++)
			{
				AbstractSignatureNode leaf = leaves.get(i);
				// Walking each leaf means CONCAT chains nested inside a leaf, such as in function
				// arguments, are rewritten too.
				AbstractSignatureNode newLeaf = ExpressionWalker.walk(leaf, node, this);
				if(newLeaf != leaf)
					leaves.set(i, newLeaf);
			}

			return new FunctionCall("CONCAT", leaves);
		} else
		{
			return node;
		}
	}
}
