package DortaVio;

/**
 * A cursor over the metadata of connection properties, one row a property: 0 display name,
 * 1 description, 2 type, 3 choices, 4 default value, 5 category, 6 required, 7 name, 8 session property,
 * 9 sensitivity, 10 maximum length, 11 length, 12 category order, 13 hierarchy.
 */
public class PropertyDescriptor {
	/** The number of columns of a row. */
	public static final int COLUMN_COUNT = 14;

	private final String[][] rows;
	private int position = -1;

	public PropertyDescriptor(String[][] rows) {
		this.rows = rows == null ? new String[0][] : rows;
	}

	/** The descriptor of the properties of a driver's property list. */
	public static PropertyDescriptor of(ConnectionPropertyList list) throws SqlException {
		String[][] rows = new String[list.size()][];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new String[] { list.getName(i), list.getShortDescription(i), list.getType(i), list.getValues(i),
					list.getDefault(i), list.getCategory(i), list.getRequired(i), list.getPropertyName(i),
					list.getIsSessionProperty(i), "", "", "", list.getCatOrdinal(i), "" };
		}
		return new PropertyDescriptor(rows);
	}

	/** Moves to the next property; false after the last. */
	public boolean next() {
		if (position < rows.length) {
			position++;
		}
		return position < rows.length;
	}

	/** A column of the current property, or null. */
	public String getString(int column) {
		if (position < 0 || position >= rows.length) {
			return null;
		}
		String[] row = rows[position];
		return column >= 0 && column < row.length ? row[column] : null;
	}

	public int size() {
		return rows.length;
	}
}
