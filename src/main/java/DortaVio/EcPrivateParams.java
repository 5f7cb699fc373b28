package DortaVio;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

/**
 * An EC private key made of its numbers, for the key agreements. It has no encoding; providers
 * take its value and curve parameters.
 */
class EcPrivateParams implements ECPrivateKey {

    private final BigInteger s;
    private final BigInteger x;
    private final BigInteger y;
    private final ECParameterSpec params;
    private final String curve;

    EcPrivateParams(BigInteger s, BigInteger x, BigInteger y, ECParameterSpec params, String curve) {
        this.s = s;
        this.x = x;
        this.y = y;
        this.params = params;
        this.curve = curve;
    }

    public BigInteger getS() {
        return s;
    }

    public BigInteger getX() {
        return x;
    }

    public BigInteger getY() {
        return y;
    }

    public ECParameterSpec getParams() {
        return params;
    }

    public String getCurve() {
        return curve;
    }

    public String getAlgorithm() {
        return "EC";
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
