package DortaVio;

import java.security.spec.KeySpec;

/**
 * Contains raw keying material and the key parameters.
 */
class KeyMaterialSpec2
    implements KeySpec
{
    private EdDsaParams keyParams;
    private byte[] keyData;
    
    /**
     * Keeps the given array reference and spec directly, without copying either.
     */
    public KeyMaterialSpec2(byte[] keyData, EdDsaParams spec)
    {
        this.keyParams = spec;
        this.keyData = keyData;
    }
}
