package DortaVio;

/**
 * A list of the items of a query (tables, columns) gathered while it is checked.
 * @param <T> item type
 */
public class ItemList<T> extends ColumnList<T> {
	private static final long serialVersionUID = 1L;

	public ItemList() {
		super();
	}
}
