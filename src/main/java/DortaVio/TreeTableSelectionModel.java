package DortaVio;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * One selection for the tree column and the table: the table's row selection selects the same rows of the tree.
 */
class TreeTableSelectionModel extends DefaultTreeSelectionModel
{
	/** The tree whose rows the table shows. */
	JTree tree;
	private boolean updating;

	public TreeTableSelectionModel()
	{
		setSelectionMode(SINGLE_TREE_SELECTION);
		getListSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				selectPathsOfRows();
			}
		});
	}

	public ListSelectionModel getListSelectionModel()
	{
		return listSelectionModel;
	}

	@Override
	public void resetRowSelection()
	{
		if (!updating) {
			updating = true;
			try {
				super.resetRowSelection();
			}
			finally {
				updating = false;
			}
		}
	}

	private void selectPathsOfRows()
	{
		if (updating || tree == null) {
			return;
		}
		updating = true;
		try {
			int min = listSelectionModel.getMinSelectionIndex();
			int max = listSelectionModel.getMaxSelectionIndex();
			clearSelection();
			for (int row = min; min > -1 && row <= max; row++) {
				TreePath path = listSelectionModel.isSelectedIndex(row) ? tree.getPathForRow(row) : null;
				if (path != null) {
					addSelectionPath(path);
				}
			}
		}
		finally {
			updating = false;
		}
	}
}
