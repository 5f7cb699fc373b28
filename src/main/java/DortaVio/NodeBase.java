package DortaVio;

/**
 * Base of expressions built around one element (as the node a range filter applies to).
 */
class NodeBase<T>
{
    private T element;

    protected NodeBase()
    {
    }

    protected NodeBase(T element)
    {
        this.element = element;
    }

    /** The element this expression is built around. */
    public T getElement()
    {
        return element;
    }
}
