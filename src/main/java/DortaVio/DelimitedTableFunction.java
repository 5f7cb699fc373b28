package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The DELIMITEDTABLE table-valued function: the text held by a column of
 * the outer row, split at the delimiter (the DELIMITER option, else a
 * comma), gives one row per item in the single column of its WITH clause.
 */
class DelimitedTableFunction implements TableFunction {

	private final ResultSetWrapper source;
	private final int index;
	private final TableBinding binding;
	private List<String> items;
	private int rowIndex = -1;

	public DelimitedTableFunction(ResultSetWrapper source, int index, TableBinding binding) {
		this.source = source;
		this.index = index;
		this.binding = binding;
	}

	@Override
	public void resetCursor(boolean goToStart) throws Exception {
		if (goToStart)
			items = null;
		rowIndex = -1;
	}

	@Override
	public boolean hasPrevious() throws Exception {
		return items != null && rowIndex > 0;
	}

	@Override
	public boolean hasNext() throws Exception {
		if (items == null) {
			items = new ArrayList<String>();
			Object v = source.readValue(index);
			if (v != null && v.toString().length() > 0) {
				String d = SqlNames.delimiterOf(binding);
				if (d == null || d.length() == 0)
					d = ",";
				String text = v.toString();
				int from = 0;
				int at;
				while ((at = text.indexOf(d, from)) >= 0) {
					items.add(text.substring(from, at).trim());
					from = at + d.length();
				}
				items.add(text.substring(from).trim());
			}
		}
		rowIndex++;
		return rowIndex < items.size();
	}

	/** The item of the current row, whatever the column's name. */
	@Override
	public String getColumnValue(String name) throws Exception {
		if (items == null || rowIndex < 0 || rowIndex >= items.size())
			return null;
		return items.get(rowIndex);
	}

	@Override
	public ColumnMeta2 getColumnInfo(Column column) {
		return binding.getColumnMeta(column);
	}

	@Override
	public boolean belongsTo(TableBinding b) {
		return binding == b;
	}
}
