/*
 * Holds a window frame bound together with a signature node, both fixed at construction and read
 * through the two getters.
 */
package DortaVio;

public final class ExprPair {
    private final WindowFrameBound first;
    private final AbstractSignatureNode second;

    public ExprPair(WindowFrameBound first, AbstractSignatureNode second) {
        this.first = first;
        this.second = second;
    }

    public WindowFrameBound getFirst() {
        return first;
    }

    public AbstractSignatureNode getSecond() {
        return second;
    }
}
