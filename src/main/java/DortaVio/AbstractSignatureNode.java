package DortaVio;

public abstract class AbstractSignatureNode implements Node {

    public abstract boolean isEmptyNode();

    public abstract Range getOwner();

    @Override
    public abstract Object clone();

    protected abstract void attachChild(AbstractSignatureNode node);
}
