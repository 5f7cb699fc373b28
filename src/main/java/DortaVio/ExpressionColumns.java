package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the columns an expression refers to.
 */
public final class ExpressionColumns {

	private ExpressionColumns() {
	}

	/** The column references of the expression, in the order they appear. */
	public static List<Column> collect(AbstractSignatureNode expression) {
		List<Column> result = new ArrayList<Column>();
		collect(expression, result);
		return result;
	}

	private static void collect(AbstractSignatureNode node, List<Column> result) {
		if (node == null)
			return;
		if (node instanceof ColumnRef) {
			result.add((Column) node);
			return;
		}
		List<AbstractSignatureNode> children = null;
		if (node instanceof Expression)
			children = ((Expression) node).children();
		else if (node instanceof Column)
			children = ((Column) node).children();
		if (children != null) {
			for (AbstractSignatureNode c : children)
				collect(c, result);
		}
	}
}
