/*
 * Named date range whose start is midnight 90 days before now and whose end is midnight at the
 * start of today. Both bounds are formatted as DATETIME literals by the context's formatter.
 */
package DortaVio;

class Last90DaysRange extends DateRangeBase
{
	public Last90DaysRange(DateRangeContext context)
	{		
		super(context);	
	}
	
	@Override
	public String getName()
	{
		return "LAST_90_DAYS";
	}
	
	@Override
	public LiteralValue getStartRange()
	{
		ClockProvider now = new ClockProvider();
		now.addDays(-90);
		// The time fields are zeroed so the bound falls on a day boundary.
		ClockProvider low = new ClockProvider(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
		return new LiteralValue(DataType.DATETIME, context.getFormatter().format(low));
	}
	
	@Override
	public LiteralValue getEndRange()
	{
		ClockProvider now = new ClockProvider();	
		ClockProvider high = new ClockProvider(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
		return new LiteralValue(DataType.DATETIME, context.getFormatter().format(high));
	}	
}
