package DortaVio;

/**
 * The engine of a symmetric block cipher component (see {@link PairBase}), under the name its
 * component classes extend.
 */
class TaskBase extends PairBase
{
    /**
     * @param component the component the engine works for, or null
     * @param owner the object the operations synchronize on, or null
     * @param algorithm the algorithm id (PairBase.ALGORITHM_ constants)
     */
    public TaskBase(Object component, Object owner, int algorithm)
    {
        super(component, owner, algorithm);
    }
}
