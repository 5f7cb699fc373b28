package DortaVio;

/**
 * Base of the cipher parameter defaults: the largest key, the effective key bits and the
 * initialization vector size, all in bits. The subclasses set them in their constructors.
 */
public abstract class CipherParamsBase
{
    /** The largest key, in bits. */
    protected int maxKeyBits = 0;
    /** The bits of the key the cipher uses. */
    protected int effectiveKeyBits = 0;
    /** The initialization vector, in bits. */
    protected int ivBits = 0;

    protected CipherParamsBase()
    {
    }
}
