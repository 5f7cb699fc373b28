package DortaVio;

/**
 * Runs the operation named by the input Operation (coreExecOperation) with the current input
 * item, and outputs the items that it pushes.
 */
public class CoreExecOperation implements Command, Operation {
	private QueryContext2 context;

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		this.context = context;
		String opName = context.getInput("Operation");
		if (StringUtils.isNullOrEmpty(opName)) {
			opName = context.getInput("op");
		}
		if (StringUtils.isNullOrEmpty(opName)) {
			throw ErrorFactory2.create("500", "The input Operation is required.", new Object[0]);
		}
		context.runOperation(opName, context.getProperties(), this, null);
	}

	/** Outputs an item of the operation. */
	@Override
	public void handleRow(PropertyBag row) throws SqlException {
		for (String key : row.keys()) {
			context.setValue(key, row.get(key));
		}
		context.addRow();
	}
}
