package DortaVio;

import java.util.HashMap;
import java.util.Vector;

/**
 * The data of a row of a system table: a {@link ValueRow} made with the column positions of the
 * table (when they are given as a map) and the values of the row.
 */
public class RowData extends ValueRow {
	public RowData(boolean changed, Object columns, Vector values, Object source) {
		super(changed, columns instanceof HashMap ? (HashMap) columns : null, values, source);
	}
}
