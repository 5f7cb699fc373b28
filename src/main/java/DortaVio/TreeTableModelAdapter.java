package DortaVio;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The table model of the {@link DataTable}: a row for each visible row of the property tree, with the
 * tree column and the value column.
 */
class TreeTableModelAdapter extends AbstractTableModel
{
	private final DataTable table;
	private final TreeTableCellRenderer tree;
	private PropertyValueListener listener;

	public TreeTableModelAdapter(DataTable table, TreeTableCellRenderer tree)
	{
		this.table = table;
		this.tree = tree;
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent e)
			{
				rowsChanged();
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent e)
			{
				rowsChanged();
			}
		});
	}

	private void rowsChanged()
	{
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				fireTableDataChanged();
			}
		});
	}

	/** Tells the listener which group or property is selected, each time the selection changes. */
	public void setPropertyValueListener(PropertyValueListener value)
	{
		listener = value;
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				int row = table.getSelectedRow();
				PropertyTableModel.Item item = row < 0 ? null : table.model.getItemAt(row);
				if (item != null && listener != null && !e.getValueIsAdjusting()) {
					listener.showProperty(item.header, item.key);
				}
			}
		});
	}

	@Override
	public int getRowCount()
	{
		return tree.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		return 2;
	}

	@Override
	public String getColumnName(int column)
	{
		return column == 0 ? "Property" : "Value";
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return column == 0 ? PropertyTableModel.class : ValueCellEditor.class;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		PropertyTableModel.Item item = table.model.getItemAt(row);
		if (item == null) {
			return null;
		}
		return column == 0 ? item : item.value;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		PropertyTableModel.Item item = table.model.getItemAt(row);
		return column == 0 || (item != null && !item.header);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		if (column == 1) {
			table.model.setItem(row, value);
			PropertyTableModel.Item item = table.model.getItemAt(row);
			if (item != null && !item.header) {
				((ValueCellEditor)table.getDefaultEditor(ValueCellEditor.class)).valueSet(item.key, value);
			}
		}
	}
}
