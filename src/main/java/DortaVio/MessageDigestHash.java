/*
 * Adapts a java.security.MessageDigest from the BCFIPS provider to HashAlgorithm. Any provider
 * exception is rewrapped as a ResetException carrying only its message.
 */
package DortaVio;

import java.security.MessageDigest;

class MessageDigestHash extends HashAlgorithm {

    private String algorithm;

    private MessageDigest digest = null;

    public MessageDigestHash(String algorithm) {
        super();
        digestLength = TlsUtils.digestLength(algorithm);
        this.algorithm = algorithm.toUpperCase();
    }

    @Override
    protected byte[] finalizeDigest() throws ResetException {
        return digest.digest();
    }

    @Override
    public void init() throws ResetException {
        // init must run before update or finalizeDigest, because digest stays null until then. The
        // digest() call in finalizeDigest also resets the digest for reuse.
        try {
            digest = MessageDigest.getInstance(algorithm, "BCFIPS");
        } catch (Exception e) {
            throw new ResetException(e.getMessage());
        }
    }

    @Override
    protected void update(byte[] buffer, int offset, int length) throws ResetException {
        try {
            digest.update(buffer, offset, length);
        } catch (Exception e) {
            throw new ResetException(e.getMessage());
        }

    }

}
