package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The GROUP BY clause of a query: its grouping expressions.
 */
class GroupByClause extends SqlClause {

	private final List<AbstractSignatureNode> items = new ArrayList<AbstractSignatureNode>();

	public GroupByClause() {
	}

	public List<AbstractSignatureNode> getItems() {
		return items;
	}

	public void addItem(AbstractSignatureNode item) {
		items.add(item);
	}

	@Override
	public Object clone() {
		GroupByClause copy = new GroupByClause();
		copy.items.addAll(items);
		copy.startPosition = startPosition;
		copy.endPosition = endPosition;
		return copy;
	}
}
