package DortaVio;

/**
 * Base of the date-range macros (THIS_WEEK, LAST_90_DAYS, LAST_N_QUARTERS...) that a comparison
 * with a date is rewritten to: the start and the end of the range as datetime literals,
 * formatted by the context. A range overrides one name of each of its start
 * ({@link #getStart()}, {@link #getStartRange()}, {@link #rangeStart()}, {@link #getStartValue()})
 * and end ({@link #getEnd()}, {@link #getEndRange()}, {@link #currentQuarterStart()},
 * {@link #getEndValue()}) and of its name ({@link #getName()}, {@link #getIdentifier()});
 * the other names lead to the one it overrides.
 */
abstract class DateRangeBase {

    /** The context that formats the literals. */
    protected DateRangeContext context;

    /** The N of the ranges that span N periods. */
    protected int count = 1;

    protected DateRangeBase(DateRangeContext context) {
        this.context = context;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Gets the name of the macro.
     */
    public String getName() {
        return getIdentifier();
    }

    public String getIdentifier() {
        return getName();
    }

    /**
     * Gets the first datetime of the range.
     */
    public LiteralValue getStart() {
        return getStartRange();
    }

    public LiteralValue getStartRange() {
        return rangeStart();
    }

    public LiteralValue rangeStart() {
        return getStartValue();
    }

    public LiteralValue getStartValue() {
        return getStart();
    }

    /**
     * Gets the datetime that follows the range.
     */
    public LiteralValue getEnd() {
        return getEndRange();
    }

    public LiteralValue getEndRange() {
        return currentQuarterStart();
    }

    public LiteralValue currentQuarterStart() {
        return getEndValue();
    }

    public LiteralValue getEndValue() {
        return getEnd();
    }
}
