package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the columns computed from the rows of a query (aggregates and
 * window functions): the select item, its arguments, its parent condition,
 * and the metadata of its result once prepared.
 */
abstract class RowSetBase implements Condition {

	private final ColumnSpec2 column;
	private final String alias;
	private final Condition parent;
	private final List<StatusFlags> arguments = new ArrayList<StatusFlags>();
	private ColumnInfo2 info;
	private int limit = Integer.MAX_VALUE;

	protected RowSetBase(ColumnSpec2 column, String alias, Condition parent) {
		this.column = column;
		this.alias = alias;
		this.parent = parent;
	}

	public ColumnSpec2 getColumn() {
		return column;
	}

	/** The arguments, as bound by the planner. */
	public List<StatusFlags> getArguments() {
		return arguments;
	}

	/** The arguments are the children of the node. */
	@Override
	public List<StatusFlags> getChildren() {
		return arguments;
	}

	public void addArgument(StatusFlags argument) {
		arguments.add(argument);
	}

	/** The parent condition, or null for a select item. */
	public Condition getParent() {
		return parent;
	}

	/** The name of the result: the alias of the item. */
	public String getName() {
		return column.getAlias();
	}

	/** The name of the function. */
	public String getSourceName() {
		return column.getName();
	}

	/** The alias of the relation the item belongs to. */
	public String getRelationAlias() {
		return alias;
	}

	/** Works out the metadata of the result. */
	protected abstract ColumnInfo2 buildTable(PushdownContext context) throws Exception;

	/** Prepares the column for evaluation: works out the metadata of its result. */
	@Override
	public void prepare(PushdownContext context) throws Exception {
		info = buildTable(context);
	}

	/** The metadata of the result, once prepared. */
	public ColumnInfo2 getColumnInfo() {
		return info;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	/** The value for a row (NULL arguments are passed on as values). */
	protected abstract JsonKey evaluateRows(RowBuilder row) throws Exception;

	/** The value for a row where arguments may have no value at all. */
	protected JsonKey evaluateRowsNullable(RowBuilder row) throws Exception {
		return evaluateRows(row);
	}

	/** The value for a row. */
	public JsonKey evaluate(RowBuilder row) throws Exception {
		return evaluateRows(row);
	}
}
