package DortaVio;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree column of the {@link DataTable}: one tree as tall as the table, painted a row at a time.
 */
class TreeTableCellRenderer extends JTree implements TableCellRenderer
{
	private final DataTable table;
	private int visibleRow;

	public TreeTableCellRenderer(DataTable table)
	{
		super((TreeModel)null);
		this.table = table;
	}

	@Override
	public void setModel(TreeModel model)
	{
		super.setModel(model);
		if (model instanceof PropertyTableModel) {
			((PropertyTableModel)model).view = this;
		}
	}

	@Override
	public void setSelectionModel(TreeSelectionModel model)
	{
		super.setSelectionModel(model);
		if (model instanceof TreeTableSelectionModel) {
			((TreeTableSelectionModel)model).tree = this;
		}
	}

	/** Hides the root, shows the handles, opens every group and shows group names in bold. */
	public void configure()
	{
		setRootVisible(false);
		setShowsRootHandles(true);
		for (int row = 0; row < getRowCount(); row++) {
			expandRow(row);
		}
		setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus)
			{
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focus);
				setIcon(null);
				Font font = getFont();
				if (font != null) {
					setFont(font.deriveFont(leaf ? Font.PLAIN : Font.BOLD));
				}
				return this;
			}
		});
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, 0, w, table.getHeight());
	}

	@Override
	public void paint(Graphics g)
	{
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		visibleRow = row;
		return this;
	}
}
