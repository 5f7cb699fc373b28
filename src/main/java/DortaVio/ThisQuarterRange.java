/*
 * Gives the current calendar quarter as a start and end datetime, from midnight on the first day
 * of its first month to midnight on the first day of the next quarter.
 */
package DortaVio;

class ThisQuarterRange extends DateRangeBase {
  public ThisQuarterRange(DateRangeContext context) {
    super(context);
  }

  @Override
  public String getIdentifier() {
    return "THIS_QUARTER";
  }

  @Override
  public LiteralValue getStart() {
    ClockProvider clock = new ClockProvider();
    clock.addMonths(-1 * ((clock.getMonth() - 1) % 3));

    ClockProvider point = new ClockProvider(clock.getYear(), clock.getMonth(), 1, 0, 0, 0);
    return new LiteralValue(DataType.DATETIME, DateTimeConverter.getInstance().convert(point));
  }

  @Override
  public LiteralValue getEnd() {
    ClockProvider clock = new ClockProvider();
    // For May (month 5), (5-1)%3 is 1, so this adds 2 months, reaching July 1.
    clock.addMonths(3 - (clock.getMonth() - 1) % 3);

    ClockProvider point = new ClockProvider(clock.getYear(), clock.getMonth(), 1, 0, 0, 0);
    return new LiteralValue(DataType.DATETIME, DateTimeConverter.getInstance().convert(point));
  }
}
