/*
 * Abstract node whose base index comes from a static counter, so instances are numbered 0, 1, 2 in
 * creation order. It reports kind 1 and a done flag that starts false and is set only by markDone.
 */
package DortaVio;

abstract class CountedNode extends IndexedNode implements WindowNode {
    private static int instanceCount;
    private boolean done;

    public CountedNode() {
        super(Integer.valueOf(instanceCount++), 4);
        this.done = false;
    }

    @Override
    public WindowNode childAt(final int n) {
        return (n > 0) ? null : this;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public boolean isDone() {
        return this.done;
    }

    public void markDone() {
        this.done = true;
    }

    static {
        CountedNode.instanceCount = 0;
    }
}
