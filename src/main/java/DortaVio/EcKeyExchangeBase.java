package DortaVio;

import java.math.BigInteger;

/**
 * Base of the TLS key exchanges: holds the length of the peer's encoded public value and
 * the TLS id of the negotiated curve, and declares how keys are set, encoded and turned
 * into the shared secret.
 */
abstract class EcKeyExchangeBase {

    /** Length of the peer's encoded public value. */
    protected int encodedLength = 0;

    /** TLS id of the named curve (23 secp256r1, 24 secp384r1, 25 secp521r1, 29 x25519, 30 x448), or 0. */
    protected int tlsCurveId = 0;

    public int getEncodedLength() {
        return encodedLength;
    }

    public int getTlsCurveId() {
        return tlsCurveId;
    }

    /** The local public value as sent to the peer. */
    public abstract byte[] encode();

    public abstract byte[] encodePoint();

    public abstract void setPrivateKey(BigInteger privateKey);

    public abstract void setPublicValue(BigInteger publicValue);

    public abstract void reset();

    /** Selects the curve and creates the local key pair. */
    public abstract void setCurveId(int curveId) throws ResetException;

    /** The shared secret of the local private key and the peer's public value. */
    public abstract byte[] serializeKey() throws ResetException;

    public abstract byte[] getKeyBytes() throws ResetException;

    /** Sets the peer's encoded public value. */
    public abstract void setEncoded(byte[] params);
}
