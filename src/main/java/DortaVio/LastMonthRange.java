package DortaVio;

/**
 * Covers the first day of last month, at midnight, up to the first day of this month, at midnight.
 */
class LastMonthRange extends DateRangeBase {
	public LastMonthRange(DateRangeContext context) {
		super(context);
	}

	@Override
	public String getName() {
		return "LAST_MONTH";
	}

	@Override
	public ColumnSpec getStart() {
		LobValue t = new LobValue();
		
		// step back one month, then take the first day of that month
		t.addMonths(-1);
		t = new LobValue(t.getYear(), t.getMonth(), 1, 0, 0, 0);
		
		return new ColumnSpec(DataType.DATETIME, context.getFormatter().format(t));
	}

	@Override
	public ColumnSpec getEnd() {
		// The end is the start of the current month, so this range stops where the current month
		// starts.
		LobValue t = new LobValue();
		
		// first day of the current month
		t = new LobValue(t.getYear(), t.getMonth(), 1, 0, 0, 0);
		
		return new ColumnSpec(DataType.DATETIME, context.getFormatter().format(t));
	}
}
