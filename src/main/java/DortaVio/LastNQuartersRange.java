/*
 * Computes date-range bounds at the start of a quarter, measured from the current time and
 * formatted with the context's date format. Each bound is the first day of a month at midnight.
 */
package DortaVio;

class LastNQuartersRange extends DateRangeBase
{
    public LastNQuartersRange(DateRangeContext context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return "LAST_N_QUARTERS";
    }

    @Override
    public LiteralValue rangeStart()
    {
        ClockProvider reference = new ClockProvider();
        // With month 5 and count 2, (5 - 1) % 3 is 1, so the date moves back 3 * 2 + 1 = 7 months,
        // to October of the previous year.
        reference.addMonths(-1 * (3 * count + ((reference.getMonth() - 1) % 3)));

        ClockProvider newDate = new ClockProvider(
            reference.getYear(),
            reference.getMonth(),
            1,
            0, 0, 0);

        return new LiteralValue(DataType.DATETIME, context.getDateFormat().format(newDate));
    }

    @Override
    public LiteralValue currentQuarterStart()
    {
        ClockProvider reference = new ClockProvider();
        // Month 8 gives (8 - 1) % 3 = 1, so the date moves back one month to 7, which is then set
        // to day 1 at midnight.
        reference.addMonths(-1 * ((reference.getMonth() - 1) % 3));

        ClockProvider newDate = new ClockProvider(
            reference.getYear(),
            reference.getMonth(),
            1,
            0, 0, 0);

        return new LiteralValue(DataType.DATETIME, context.getDateFormat().format(newDate));
    }
}
