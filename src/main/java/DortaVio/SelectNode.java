package DortaVio;

/**
 * A SELECT statement as a node of a statement tree (a query, or a part of a UNION).
 */
public abstract class SelectNode extends Relation {

	protected SelectNode(DialectSupport dialect) {
		super(dialect);
	}

	/** The queries of this node and of the UNION parts joined to it. */
	public ColumnList<SelectNode> getParts() {
		ColumnList<SelectNode> list = new ColumnList<SelectNode>();
		Clause c = this;
		while (c != null) {
			list.add((SelectNode) c);
			c = c.getUnion();
		}
		return list;
	}
}
