package DortaVio;

public class GetUtcDateFunction extends AbstractFunction {
	public GetUtcDateFunction() {
		super("GETUTCDATE", java.sql.Types.TIMESTAMP, 0, 1);
	}

	/**
	 * Without arguments, delegates to SysUtcDateTimeFunction; otherwise converts the given value,
	 * or returns null if it cannot be read.
	 */
	@Override
	public Object evaluate(FunctionContext ctx, Object[] args) throws Exception {
		checkArgs(args);
		if (args == null || args.length <= 0) {
			return new SysUtcDateTimeFunction().evaluate(ctx, args);
		}

		Object item = args[0];
		ClockProvider clock = null;
		if (item instanceof String) {
			try {
				clock = ClockProvider.parse((String)item);
			}
			catch(Exception ignored) {}
		}
		else if (item instanceof ClockProvider) {
			clock = (ClockProvider)item;
		}

		if (clock != null) {
			return clock.now();
		}

		return null;
	}

}
