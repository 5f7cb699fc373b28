package DortaVio;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

/**
 * Edits a property's value in the {@link DataTable}: a list of its choices, a password field for a masked
 * property, else a text field. The status listener is told each value that the table's model takes.
 */
class ValueCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private final DataTable table;
	private StatusListener3 statusListener;
	private Component editor;
	private PropertyTableModel.Item item;

	public ValueCellEditor(DataTable table)
	{
		this.table = table;
	}

	public void setStatusListener(StatusListener3 listener)
	{
		statusListener = listener;
	}

	@Override
	public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column)
	{
		item = table.model.getItemAt(row);
		String text = value == null ? "" : value.toString();
		if (item != null && item.hasChoices && item.choices instanceof String[]) {
			JComboBox<String> box = new JComboBox<String>((String[])item.choices);
			box.setEditable(true);
			box.setSelectedItem(text);
			editor = box;
		}
		else if (item != null && item.masked) {
			editor = new JPasswordField(text);
		}
		else {
			editor = new JTextField(text);
		}
		return editor;
	}

	@Override
	public Object getCellEditorValue()
	{
		if (editor instanceof JComboBox) {
			Object selected = ((JComboBox<?>)editor).getEditor().getItem();
			return selected == null ? "" : selected.toString();
		}
		return editor instanceof JTextComponent ? ((JTextComponent)editor).getText() : "";
	}

	/** Tells the status listener the value that the table's model now holds for a property. */
	void valueSet(String key, Object value)
	{
		if (statusListener != null) {
			statusListener.setPropertyValue(key, value == null ? "" : value.toString());
		}
	}
}
