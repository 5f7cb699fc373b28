/*
 * Gives the date range named THIS_WEEK as two DATETIME literals formatted with the context's date
 * format. The start is midnight of today minus getDayOfWeek() days, and the end is midnight of
 * today plus 7 - getDayOfWeek() days. Each reads the clock separately. Example: if getDayOfWeek()
 * returns 3, the start is 3 days back and the end 4 days ahead, seven days apart.
 */
package DortaVio;

class ThisWeekPeriod extends DateRangeBase {
    public ThisWeekPeriod(DateRangeContext dateRangeContext) {
        super(dateRangeContext);
    }

    @Override
    public String getName() {
        return "THIS_WEEK";
    }

    @Override
    public LiteralValue getStart() {
        ClockProvider clockProvider = new ClockProvider();
        clockProvider.addDays(-1 * clockProvider.getDayOfWeek());
        ClockProvider startOfDay = new ClockProvider(clockProvider.getYear(), clockProvider.getMonth(), clockProvider.getDay(), 0, 0, 0);
        return new LiteralValue(DataType.DATETIME, context.getDateFormat().format(startOfDay));
    }

    @Override
    public LiteralValue getEnd() {
        ClockProvider clockProvider = new ClockProvider();
        clockProvider.addDays(7 - clockProvider.getDayOfWeek());
        ClockProvider startOfDay = new ClockProvider(clockProvider.getYear(), clockProvider.getMonth(), clockProvider.getDay(), 0, 0, 0);
        return new LiteralValue(DataType.DATETIME, context.getDateFormat().format(startOfDay));
    }
}
