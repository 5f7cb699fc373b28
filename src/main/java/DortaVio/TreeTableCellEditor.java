package DortaVio;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The tree column's editor: it edits nothing, but hands clicks to the tree so that groups open and close.
 */
class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private final DataTable table;

	public TreeTableCellEditor(DataTable table)
	{
		this.table = table;
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		if (e instanceof MouseEvent) {
			table.forwardMouseEvent((MouseEvent)e);
		}
		return false;
	}

	@Override
	public Object getCellEditorValue()
	{
		int row = table.getSelectedRow();
		return row < 0 ? null : table.getItemAt(row);
	}

	@Override
	public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column)
	{
		return t.getCellRenderer(row, column).getTableCellRendererComponent(t, value, isSelected, true, row, column);
	}
}
