package DortaVio;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/**
 * An EC public key made of its point, for the key agreements. It has no encoding; providers take
 * its point and curve parameters.
 */
class EcPublicParams implements ECPublicKey {

    private final ECPoint w;
    private final ECParameterSpec params;
    private final String curve;

    EcPublicParams(BigInteger x, BigInteger y, ECParameterSpec params, String curve) {
        this.w = new ECPoint(x, y);
        this.params = params;
        this.curve = curve;
    }

    public ECPoint getW() {
        return w;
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
