package DortaVio;

/**
 * A row source used alongside outer rows: collect adds its rows to a group, and requiresRefresh
 * says whether to reread it.
 */
public abstract interface NodeSource extends StatusFlags {
	abstract public void setNodeAt(RowBuilder row, int col, boolean flag);
	abstract public boolean isOpen();
	abstract public boolean hasNext();
	abstract public RowBuilder currentNode();
	/** Adds the rows the source gives for the current row to a group, at the given position. */
	abstract public void collect(GroupRow group, int index, boolean recursive) throws Exception;
	/** True when the source must be read again for each outer row. */
	abstract public boolean requiresRefresh();
}
