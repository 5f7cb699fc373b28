package DortaVio;

public class MonthFunction extends AbstractFunction {
	public MonthFunction() {
		super("MONTH", java.sql.Types.INTEGER, 1, 1);
	}

	/**
	 * Returns the month of the given value, or null for a null value.
	 */
	@Override
	public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
		checkArgs(args);
		if (isNull(args[0])) {
			return null;
		}

		return Converter.toDateTime(args[0], new ClockProvider()).getMonthValue();
	}

}
