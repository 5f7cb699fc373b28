package DortaVio;

/**
 * Subclasses implement only getOwner and isEmptyNode. The accessors below return that same range
 * and differ only in when they return it.
 */
public abstract class AbstractSignatureNode implements Node {

    public abstract boolean isEmptyNode();

    public abstract Range getOwner();

    /** The value of a constant node (see {@link #isEmptyNode()}), or null for a node evaluated on rows. */
    public Range getConstant() {
        return isEmptyNode() ? getOwner() : null;
    }

    /** The value (range) the node carries, or null for a node evaluated on rows. */
    public Range getData() {
        return getOwner();
    }

    /** True when the node carries a value (a range). */
    public boolean hasValue() {
        return getOwner() != null;
    }

    @Override
    public abstract Object clone();

    protected abstract void attachChild(AbstractSignatureNode node);
}
