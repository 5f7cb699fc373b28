package DortaVio;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A window function: its value for a row comes from a state carried from
 * row to row (the windows the row falls in).
 */
abstract class WindowFunction extends RowSetBase {

	private final String functionName;
	private Object currentResult;

	protected WindowFunction(ColumnSpec2 node, String functionName, Condition condition) {
		super(node, functionName, condition);
		this.functionName = functionName;
	}

	public String getFunctionName() {
		return functionName;
	}

	/** The parameters of the function. */
	public List<StatusFlags> getParameters() {
		return getArguments();
	}

	/** Prepares the parameters and gives the metadata of the result. */
	protected ColumnInfo2 validateParams(PushdownContext context) throws Exception {
		for (StatusFlags p : getParameters())
			p.prepare(context);
		String name = getName() == null ? functionName : getName();
		return new ColumnMeta(-1, "", "", "", "", name, name, Types.INTEGER, 0, 11, 0, 0, false, false, false, true,
				true, false, false, null, null, null);
	}

	@Override
	protected ColumnInfo2 buildTable(PushdownContext context) throws Exception {
		return validateParams(context);
	}

	/** The state of the windows after a row, given the values of the parameters. */
	protected abstract JsonKey createState(List<JsonKey> parameters, Object currentResult) throws Exception;

	/** The value when there is no window. */
	protected abstract JsonKey emptyResult(List<JsonKey> parameters) throws Exception;

	@Override
	protected JsonKey evaluateRows(RowBuilder row) throws Exception {
		List<JsonKey> values = new ArrayList<JsonKey>();
		for (StatusFlags p : getParameters())
			values.add(p.evaluate(row));
		JsonKey state = createState(values, currentResult);
		if (state == null)
			return emptyResult(values);
		currentResult = state.getValue();
		return state;
	}
}
