/*
 * Sets key limits of 256 bits maximum and 168 effective, with a 128-bit IV.
 */
package DortaVio;

public class CipherKeyParams extends CipherParamsBase {

    public CipherKeyParams() {
        super();

        this.maxKeyBits = 256;
        this.effectiveKeyBits = 168;
        this.ivBits = 128;
    }
}
