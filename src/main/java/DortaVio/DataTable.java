/*
 * Table that shows a PropertyTableModel as a tree. A TreeTableCellRenderer draws the tree column,
 * ValueCellRenderer and ValueCellEditor handle value cells, and a TreeTableModelAdapter feeds rows
 * to the table. setModel2 must come before initializeTable, and initializeTable must come before
 * refreshRows, setRowFilter or setCellValidator, which use the parts it creates. The tree renderer
 * and the table share one selection model, so their selections move together.
 */
package DortaVio;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class DataTable extends JTable
{
	protected PropertyTableModel model = null;
	private TreeTableModelAdapter rowModel;
	private TreeTableSelectionModel selectionModel;
	private TreeTableCellRenderer rendererModel;
	private ValueCellRenderer headerRenderer;
	private ValueCellEditor cellEditor;

	public DataTable()
	{

	}

	public void setModel2(PropertyTableModel a_model)
	{
		model = a_model;
	}

	public void initializeTable()
	{
		// The selection model is built first so that both the renderer and, at the end, the table
		// can be bound to it.
		selectionModel = new TreeTableSelectionModel();

		rendererModel = new TreeTableCellRenderer(this);
		rendererModel.setModel(model);
		rendererModel.configure();
		rendererModel.setSelectionModel(selectionModel);
		setDefaultRenderer(PropertyTableModel.class, rendererModel);
		setDefaultEditor(PropertyTableModel.class, new TreeTableCellEditor(this));
		headerRenderer = new ValueCellRenderer(this);
		setDefaultRenderer(ValueCellEditor.class, headerRenderer);
		cellEditor = new ValueCellEditor(this);
		setDefaultEditor(ValueCellEditor.class, cellEditor);
		// The adapter takes the configured renderer, so it has to come after the renderer setup
		// above.
		rowModel = new TreeTableModelAdapter(this, rendererModel);
		setModel(rowModel);
		setShowGrid(false);
		setTableHeader(null);
		setSelectionModel(selectionModel.getListSelectionModel());
		// One pixel is added, and the new height is copied to the tree renderer so its rows line
		// up with the table rows.
		setRowHeight(getRowHeight() + 1);
		rendererModel.setRowHeight(getRowHeight());
	}

	@Override
	public void updateUI()
	{
		super.updateUI();

		// updateUI can run before initializeTable, while the renderers are still null.
		if (rendererModel != null) {
			rendererModel.updateUI();
		}

		if (headerRenderer != null) {
			headerRenderer.updateUI();
		}
	}

	// Re-targets the event at the tree renderer, shifted into its coordinates.
	public void forwardMouseEvent(MouseEvent a_source)
	{
		// Column 0's cell rectangle gives the x shift. For example, a click at x=40 with the cell
		// starting at x=10 reaches the renderer at x=30, with y unchanged.
		Rectangle cellRect = getCellRect(0, 0, true);
		MouseEvent forwarded = new MouseEvent(rendererModel, a_source.getID(), a_source.getWhen(), a_source.getModifiers(), (int)(a_source.getX() - cellRect.getX()), a_source.getY(), a_source.getClickCount(), a_source.isPopupTrigger());
		rendererModel.dispatchEvent(forwarded);
	}

	public void refreshRows(boolean a_force_f)
	{
		if (rowModel != null) {
			rowModel.fireTableDataChanged();
		}

		int leadRow = selectionModel.getLeadSelectionRow();

		if (leadRow > -1) {
			// The second argument is the negation of a_force_f. With no lead row (-1), no row is
			// updated.
			model.updateRow(leadRow, a_force_f ? false : true);
		}
	}

	public void setRowFilter(PropertyValueListener a_filter)
	{
		rowModel.setPropertyValueListener(a_filter);
	}

	public void setCellValidator(StatusListener3 a_validator)
	{
		cellEditor.setStatusListener(a_validator);
	}

	public Object getItem(int a_row_i)
	{
		return model.getItem(a_row_i);
	}

	public void setItem(int a_row_i, Object a_value)
	{
		model.setItem(a_row_i, a_value);
	}

	public Object getItemAt(int a_row_i)
	{
		return (Object)model.getItemAt(a_row_i);
	}
}
