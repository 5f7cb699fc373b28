package DortaVio;

/**
 * The AES engine of a symmetric block cipher component (see {@link PairBase}); the key size and
 * GCM mode with its tag are set on it.
 */
class AesEngine extends PairBase
{
    /**
     * @param component the component the engine works for, or null
     * @param owner the object the operations synchronize on, or null
     */
    public AesEngine(Object component, Object owner)
    {
        super(component, owner, ALGORITHM_AES);
    }
}
