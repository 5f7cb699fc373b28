/*
 * A concrete column that renders as bracketed SQL, copies itself through its copy constructor, and
 * on rebind takes over another column's name, table and depth.
 */
package DortaVio;

/**
 * Represents a column in a table, view, subquery or anything else that might
 * emit a column.
 */
public class TableColumn extends AbstractDataColumn {
	public TableColumn(Column owner, Condition parent, TableRef2 source) {
		// The owner's value node becomes the source unless it is the owner itself, which leaves
		// the column unsourced. The owner's alias becomes the column label, and the null schema
		// lets the table label come from the table reference's alias.
		this(owner, owner.getValue() == owner ? null : owner.getValue(), owner.getName(), source, owner.getAlias(), null,
				parent);
		ColumnImplementation impl = owner.getImplementation();
		if (impl != null) {
			ColumnInfo2 ci = impl.getColumnInfo();
			if (ci != null) {
				setPseudoColumn(StringUtils.equalsIgnoreCase(
						ci.getAttributeValue("IsPseudoColumn"), "true"));
			}
		}
	}

	protected TableColumn(Segment copyOf) throws Exception {
		this(copyOf.getOwnerNode(), copyOf.getSourceNode(), copyOf.columnName(),
				copyOf.table(), copyOf.getColumnLabel(),
				copyOf.getTableLabel(), copyOf.parent());
		setAltPosition(copyOf.getAltPosition());
		// With a parent condition, the precision goes to the parent rather than to this column.
		applyPrecision(copyOf.getPrecision());
		setPseudoColumn(copyOf.isPseudoColumn());
	}

	protected TableColumn(AbstractSignatureNode owner,
			AbstractSignatureNode table, String name, TableRef2 type,
			String label, String schema, Condition parent) {
		super(owner, table, name, type, label, schema, parent);
	}

	@Override
	public void rebind(Segment other) throws Exception {
    // A replacement whose parent is indexed leaves this column unchanged; a rebind at the same
    // depth is first checked by ColumnScope.checkRebound.
    if (other.isParentIndexed()) {
      return;
    }
    if (getDepth() == other.getDepth()) {
      ColumnScope.checkRebound(columnName(), table());
    }
    setDepth(other.getDepth());
    setName(other.columnName());
		setTable(other.table());
  }

	@Override
	protected AbstractDataColumn createCopy() throws Exception {
		return new TableColumn(this);
	}

	@Override
	public String toString() {
		return "<" + columnName() + ":" + table() + ":" + getTableLabel() + ">";
	}

	@Override
	public StringBuilder appendSql(StringBuilder sb) throws Exception {
		String labelStr = getTableLabel();
		// The table label prefix is written only when non-empty, giving the form [label].[name].
		if (!StringUtils.isEmpty(labelStr))
			appendBracketed( sb, getTableLabel()).append(".");
		appendBracketed(sb, columnName());
		return sb;
	}

	public static StringBuilder appendBracketed(StringBuilder sb, String ident) {
		ident = IdentifierEscaper.escape(ident, "[", "]");
		sb.append("[").append(ident).append("]");
		return sb;
	}

}
