package DortaVio;

public abstract interface NodeSource extends StatusFlags {
	abstract public void setNodeAt(RowBuilder row, int col, boolean flag);
	abstract public boolean isOpen();
	abstract public boolean hasNext();
	abstract public RowBuilder currentNode();
}
