package DortaVio;

/**
 * What expressions are bound to before rows are evaluated: the sources of
 * the rows, found by table.
 */
public interface BindingContext {

	/** The position of the first column of the table's rows in the joined row, -1 if unknown. */
	int getOffset(TableRef2 table);
}
