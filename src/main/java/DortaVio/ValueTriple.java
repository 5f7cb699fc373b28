/*
 * Holds a window frame type and two expression pairs, fixed at construction. No copying or null
 * checks are done, so the getters return exactly the objects passed in.
 */
package DortaVio;

/**
 * Immutable holder of three values.
 */

public final class ValueTriple
{

    private final WindowFrameType first;
    private final ExprPair second;
    private final ExprPair third;

    public ValueTriple(WindowFrameType first, ExprPair second, ExprPair third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public ExprPair getSecond()
    {
        return second;
    }

    public ExprPair getThird()
    {
        return third;
    }

    public WindowFrameType getFirst() {
        return this.first;
    }

}
