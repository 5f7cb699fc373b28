package DortaVio;

/**
 * Finds the date range macro a function call names (THIS_QUARTER,
 * LAST_90_DAYS, LAST_N_QUARTERS(n)...).
 */
public final class DateRangeResolver {

	private DateRangeResolver() {
	}

	/** The range the call names, or null when it names none. */
	public static DateRangeBase resolve(ColumnSpec2 function, DateRangeContext context) throws Exception {
		String name = function.getName();
		if (name == null)
			return null;
		DateRangeBase range;
		switch (name.toUpperCase()) {
		case "THIS_QUARTER":
			range = new ThisQuarterRange(context);
			break;
		case "THIS_WEEK":
			range = new ThisWeekPeriod(context);
			break;
		case "LAST_90_DAYS":
			range = new Last90DaysRange(context);
			break;
		case "LAST_MONTH":
			range = new LastMonthRange(context);
			break;
		case "LAST_N_QUARTERS":
			range = new LastNQuartersRange(context);
			break;
		case "NEXT_N_QUARTERS":
			range = new NextQuartersFunction(context);
			break;
		default:
			return null;
		}
		ColumnList<AbstractSignatureNode> args = function.getArguments();
		if (args != null && args.size() > 0 && args.get(0) instanceof LiteralValue) {
			try {
				range.setCount(Integer.parseInt(((LiteralValue) args.get(0)).getValue().trim()));
			} catch (NumberFormatException e) {
				throw new SqlException("SqlException", "The argument of " + name + " must be a whole number.");
			}
		}
		return range;
	}
}
