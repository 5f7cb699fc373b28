/*
 * A NodeList that also carries an active flag and a BooleanOption. deriveChild is overridden, so
 * copies made through copy keep both values and stay this type.
 */
package DortaVio;

class ScopedNodeList extends NodeList implements ScopeAware {
    private boolean active;
    /**
     * The option reference is shared by every copy derived from this list, not cloned.
     */
    private BooleanOption context;

    public ScopedNodeList(int pRowCount, boolean pActive, BooleanOption pContext) {
        super(pRowCount);
        active = pActive;
        context = pContext;
    }

    private ScopedNodeList(ScopedNodeList pCopy, int pLevel) throws Exception {
        super(pCopy, pLevel);
        active = pCopy.active;
        context = pCopy.context;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void deactivate() {
        // Cannot be undone; nothing in this class sets the flag back to true.
        active = false;
    }

    @Override
    public BooleanOption getContext() {
        return context;
    }

    @Override
    protected NodeList deriveChild() throws Exception {
        // Builds the copy one level deeper, as the base does, while keeping the subclass and its
        // scope fields.
        return new ScopedNodeList(this, getColumnCount() + 1);
    }
}
