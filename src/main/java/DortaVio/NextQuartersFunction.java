/*
 * Gives the NEXT_N_QUARTERS range. Both ends are computed from the current clock, set to the first
 * of a month at midnight, and formatted as DATETIME literals by the context's formatter.
 */
package DortaVio;

class NextQuartersFunction extends DateRangeBase
{

	public NextQuartersFunction(DateRangeContext context)
	{
		super(context);
	}

	@Override
	public String getName()
	{
		return "NEXT_N_QUARTERS";
	}

	@Override
	public LiteralValue getStartValue()
	{
		ClockProvider now = new ClockProvider();

		// The month becomes 3 - ((m - 1) % 3); for May (5), (5 - 1) % 3 = 1, so the month is set
		// to 2.
		now.setMonth(3 - ((now.getMonth() - 1) % 3));
		ClockProvider q1Date = new ClockProvider(now.getYear(), now.getMonth(), 1, 0, 0, 0);

		return new LiteralValue(DataType.DATETIME, context.getFormatter().format(q1Date));
	}

	@Override
	public LiteralValue getEndValue()
	{
		// Initialize rangeEnd with today
		ClockProvider rangeEnd = new ClockProvider();
		// This uses the same expression plus 3 * count; for May with count 2, the month is set to
		// 2 + 6 = 8.
		rangeEnd.setMonth(3 - ((rangeEnd.getMonth() - 1) % 3) + 3 * count);
		ClockProvider q4Date = new ClockProvider(rangeEnd.getYear(), rangeEnd.getMonth(), 1, 0, 0, 0);

		return new LiteralValue(DataType.DATETIME, context.getFormatter().format(q4Date));
	}

}
