package DortaVio;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the value column of the {@link DataTable}: a property's value (stars for a masked one), and an empty
 * shaded cell beside a group header.
 */
class ValueCellRenderer extends DefaultTableCellRenderer
{
	private final DataTable table;

	public ValueCellRenderer(DataTable table)
	{
		this.table = table;
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		PropertyTableModel.Item item = table.model.getItemAt(row);
		String text = value == null ? "" : value.toString();
		if (item != null && item.masked) {
			StringBuilder stars = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				stars.append('*');
			}
			text = stars.toString();
		}
		super.getTableCellRendererComponent(t, text, isSelected, hasFocus, row, column);
		if (item != null && item.header && !isSelected) {
			setBackground(new Color(230, 230, 230));
		}
		else if (!isSelected) {
			setBackground(t.getBackground());
		}
		return this;
	}
}
