/*
 * Keeps a CipherSpec array with a current position; setPosition checks the index through
 * DigestUtil before storing it.
 */
package DortaVio;

public abstract class IndexedBuffer {

    protected int position;
    protected CipherSpec[] elements;

    public IndexedBuffer() {
    }

    public void setPosition(int position) throws CryptoException3 {
        if (!DigestUtil.isValidIndex(this.elements, position)) {
            DigestUtil.handleInvalidIndex(this.elements);
        }

        this.position = position;
    }

}
