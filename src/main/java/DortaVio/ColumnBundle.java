package DortaVio;

/**
 * The columns of a table that take part in keys: its primary key columns and the columns that reference
 * other tables.
 */
public class ColumnBundle extends ResultColumnList {

	public ColumnBundle(ColumnInfo2[] columns) {
		super(columns);
	}
}
