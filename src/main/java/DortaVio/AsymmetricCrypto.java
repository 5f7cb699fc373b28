/*
 * Holds one asymmetric key pair for an algorithm name, upper-cased at construction, and runs its
 * operations through the BCFIPS provider. Keys come either from importKey, which turns RSA, EC or
 * DSA key data objects into JCA keys, or from generateKeyPair, which creates an ECDH pair on the
 * curve chosen by curveIndex. The privateKey and publicKey fields are shared by sign, verify,
 * verifyPrehashed, encrypt and decrypt, so a key must be loaded or generated before those calls.
 * The Signature and Cipher objects are cached across calls. deriveSecret is static and works only
 * on the two EC points it is given.
 */
package DortaVio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

class AsymmetricCrypto extends CryptoBase {

    /**
     * Constant prefixes chosen by hashOid from the hash name; for RSA they are fed to a
     * NONEwithRSA signature ahead of the caller's digest, so the bytes must stay as they are.
     */
    private static final byte[] sha1Prefix = {48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
    private static final byte[] sha256Prefix = {48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32};
    private static final byte[] sha384Prefix = {48, 65, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 2, 5, 0, 4, 48};
    private static final byte[] sha512Prefix = {48, 81, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3, 5, 0, 4, 64};
    private static final byte[] sha224Prefix = {48, 45, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 4, 5, 0, 4, 28};
    /**
     * Upper-cased in the constructor, so the equals checks below match "rsa" or "ecdh" given in
     * any case.
     */
    private String algorithm;
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private Signature signature;
    private Cipher cipher;
    /**
     * Selects the curve for generateKeyPair and the padded length in buildEcKeyData; it is set by
     * setCurve or by loading EC key data, and 0 (the default) maps to secp256r1.
     */
    private int curveIndex;

    public AsymmetricCrypto(String algorithm) {
        this.algorithm = algorithm.toUpperCase();
    }

    /**
     * Only the ECDH algorithm is handled and every other algorithm returns null. An existing
     * private key, whether loaded or generated earlier, is returned again instead of a new pair
     * being generated. To get a fresh pair on a chosen curve, call setCurve on a new instance
     * before the first call.
     */
    public Object generateKeyPair(boolean includePublicInResult) throws TlsException {
        if (this.algorithm.equals("ECDH")) {
            if (this.privateKey != null) {
                return buildEcKeyData(this.privateKey, includePublicInResult ? this.publicKey : null);
            }
            ECGenParameterSpec ecspec = new ECGenParameterSpec(curveName(this.curveIndex));
            KeyPairGenerator gen = null;
            try {
                gen = KeyPairGenerator.getInstance(this.algorithm, "BCFIPS");
                gen.initialize(ecspec, SecureRandom.getInstance("DEFAULT", "BCFIPS"));
            } catch (Exception e) {
                throw new TlsException(e.getMessage());
            }
            KeyPair keyPair = gen.generateKeyPair();
            this.privateKey = keyPair.getPrivate();
            this.publicKey = keyPair.getPublic();
            return buildEcKeyData(this.privateKey, includePublicInResult ? this.publicKey : null);
        }
        return null;
    }

    public void loadKey(Object key) throws TlsException {
        try {
            importKey(key);
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }

    /**
     * BigInteger.toByteArray can add a leading sign byte or drop leading zeros, so each value is
     * passed to padToLength with the curve's keyLength to give a fixed size. The public
     * coordinates are left unset when publicKey is null.
     */
    private Object buildEcKeyData(PrivateKey privateKey, PublicKey publicKey) throws TlsException {
        if (privateKey == null && publicKey == null) {
            return null;
        }
        if (this.privateKey instanceof ECPrivateKey) {
            EncodedEcPoint ePoint = new EncodedEcPoint();
            if (privateKey != null) {
                ePoint.privateValue = EncodedEcPoint.padToLength(((ECPrivateKey) privateKey).getS().toByteArray(), EncodedEcPoint.keyLength(this.curveIndex));
            }
            if (publicKey != null) {
                ePoint.x = EncodedEcPoint.padToLength(((ECPublicKey) publicKey).getW().getAffineX().toByteArray(), EncodedEcPoint.keyLength(this.curveIndex));
                ePoint.y = EncodedEcPoint.padToLength(((ECPublicKey) publicKey).getW().getAffineY().toByteArray(), EncodedEcPoint.keyLength(this.curveIndex));
            }
            ePoint.curve = this.curveIndex;
            return ePoint;
        }
        return null;
    }

    /**
     * Fills publicKey and privateKey only for the specs that could be built, so loading
     * public-only data keeps any private key already held. Data of any other type builds no spec
     * and changes nothing.
     */
    private void importKey(Object keyData) throws Exception {
        if (keyData == null) {
            return;
        }
        KeyFactory keyFactory = null;
        KeySpec pubSpec = null;
        KeySpec priSpec = null;
        if (keyData instanceof RsaKeyData) {
            RsaKeyData rsaData = (RsaKeyData) keyData;
            keyFactory = KeyFactory.getInstance("RSA", "BCFIPS");
            // The public RSA key needs the modulus; without it only a private spec can be built.
            if (!isEmptyBytes(rsaData.modulus)) {
                pubSpec = new RSAPublicKeySpec(toBigInteger(rsaData.modulus), toBigInteger(rsaData.publicExponent));
            }
            if (!isEmptyBytes(rsaData.privateExponent)) {
                // The CRT form needs the modulus and both primes; without them a plain
                // modulus/exponent spec is used.
                if (isEmptyBytes(rsaData.modulus) || isEmptyBytes(rsaData.prime1) || isEmptyBytes(rsaData.prime2)) {
                    priSpec = new RSAPrivateKeySpec(toBigInteger(rsaData.modulus), toBigInteger(rsaData.privateExponent));
                } else {
                    BigInteger privateExponent = toBigInteger(rsaData.privateExponent);
                    BigInteger p = toBigInteger(rsaData.prime1);
                    BigInteger q = toBigInteger(rsaData.prime2);
                    // Missing CRT values are derived: dP = d mod (p-1), dQ = d mod (q-1), qInv =
                    // q^-1 mod p. For example, p=5, q=11, d=27 gives dP=3, dQ=7 and qInv=1.
                    BigInteger pe = !isEmptyBytes(rsaData.exponent1) ? toBigInteger(rsaData.exponent1) : privateExponent.mod(p.subtract(BigInteger.ONE));
                    BigInteger qe = !isEmptyBytes(rsaData.exponent2) ? toBigInteger(rsaData.exponent2) : privateExponent.mod(q.subtract(BigInteger.ONE));
                    BigInteger c = !isEmptyBytes(rsaData.coefficient) ? toBigInteger(rsaData.coefficient) : q.modInverse(p);
                    priSpec = new RSAPrivateCrtKeySpec(toBigInteger(rsaData.modulus), toBigInteger(rsaData.publicExponent), privateExponent, p, q, pe, qe, c);
                }
            }
        } else if (keyData instanceof EncodedEcPoint) {
            EncodedEcPoint ecData = (EncodedEcPoint) keyData;
            keyFactory = KeyFactory.getInstance("ECDSA", "BCFIPS");
            BigInteger x = null;
            BigInteger y = null;
            BigInteger s = null;
            // A public point is taken only when both coordinates are present; a lone x or y is
            // ignored.
            if (!isEmptyBytes(ecData.x) && !isEmptyBytes(ecData.y)) {
                x = toBigInteger(ecData.x);
                y = toBigInteger(ecData.y);
            }
            if (!isEmptyBytes(ecData.privateValue)) {
                s = toBigInteger(ecData.privateValue);
            }
            if ((x == null || y == null) && s == null) {
                throw new TlsException("EC key data contained no public or private values.");
            }
            ECParameterSpec spec = EcCurves.getCurveSpec(ecData.curve);
            // Remembering the curve here lets later buildEcKeyData calls pad to this curve's
            // length.
            this.curveIndex = ecData.curve;
            if (x != null && y != null) {
                pubSpec = new ECPublicKeySpec(new ECPoint(x, y), spec);
            }
            if (s != null) {
                priSpec = new ECPrivateKeySpec(s, spec);
            }
        } else if (keyData instanceof DsaKeyData) {
            DsaKeyData dsaData = (DsaKeyData) keyData;
            BigInteger p = null;
            BigInteger q = null;
            BigInteger g = null;
            BigInteger y = null;
            BigInteger x = null;
            if (!isEmptyBytes(dsaData.prime)) {
                p = toBigInteger(dsaData.prime);
            }
            if (!isEmptyBytes(dsaData.subprime)) {
                q = toBigInteger(dsaData.subprime);
            }
            if (!isEmptyBytes(dsaData.base)) {
                g = toBigInteger(dsaData.base);
            }
            if (!isEmptyBytes(dsaData.publicValue)) {
                y = toBigInteger(dsaData.publicValue);
            }
            if (!isEmptyBytes(dsaData.privateValue)) {
                x = toBigInteger(dsaData.privateValue);
            }
            // p, q and g are required for both the public and the private spec.
            if (p == null || q == null || g == null) {
                throw new TlsException("DSA key data is missing one or more parameters.");
            }
            if (y == null && x == null) {
                throw new TlsException("DSA key data contained no public or private values.");
            }
            // A missing public value is computed as y = g^x mod p. For example, p=23, g=5 and x=6
            // give y=8.
            if (y == null) {
                y = g.modPow(x, p);
            }
            keyFactory = KeyFactory.getInstance("DSA", "BCFIPS");
            pubSpec = new DSAPublicKeySpec(y, p, q, g);
            if (x != null) {
                priSpec = new DSAPrivateKeySpec(x, p, q, g);
            }
        }
        if (pubSpec != null) {
            this.publicKey = keyFactory.generatePublic(pubSpec);
        }
        if (priSpec != null) {
            this.privateKey = keyFactory.generatePrivate(priSpec);
        }
    }

    /**
     * The signum of 1 reads the bytes as an unsigned big-endian number, so {0xFF} becomes 255 and
     * not -1. Null or empty input gives null.
     */
    private static BigInteger toBigInteger(byte[] data) {
        if (isEmptyBytes(data)) {
            return null;
        }
        return new BigInteger(1, data);
    }

    private static boolean isEmptyBytes(byte[] data) {
        return data == null || data.length == 0;
    }

    /**
     * The cached Signature is rebuilt only when its algorithm name, such as "SHA256withRSA",
     * differs from the requested one. initVerify resets it on each call, so reuse is allowed.
     */
    public boolean verify(byte[] data, String hash, byte[] signature) throws TlsException {
        try {
            if (this.signature == null || !this.signature.getAlgorithm().equalsIgnoreCase(hash + "with" + this.algorithm)) {
                this.signature = Signature.getInstance(hash + "with" + this.algorithm, "BCFIPS");
            }
            this.signature.initVerify(this.publicKey);
            this.signature.update(data);
            return this.signature.verify(TlsUtils.decodeSignature(signature));
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }

    /**
     * With NONEwith the data must already be a digest. For RSA the hashOid prefix is written
     * first, so the signed input is the prefix followed by data. Each call replaces the cached
     * Signature, so the next verify builds a new one because the names differ.
     */
    public byte[] sign(byte[] data, String hash, boolean emitSignatureSize, String password, int options) throws TlsException {
        try {
            this.signature = Signature.getInstance("NONEwith" + this.algorithm, "BCFIPS");
            this.signature.initSign(this.privateKey);
            if (this.algorithm.equalsIgnoreCase("RSA")) {
                this.signature.update(hashOid(hash));
            }
            this.signature.update(data);
            return this.signature.sign();
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }

    /**
     * Works like sign in reverse: password picks the RSA prefix, emitSignatureSize is fed as the
     * prehashed input, and options is decoded by TlsUtils before checking.
     */
    public boolean verifyPrehashed(byte[] emitSignatureSize, String password, byte[] options) throws TlsException {
        try {
            this.signature = Signature.getInstance("NONEwith" + this.algorithm, "BCFIPS");
            this.signature.initVerify(this.publicKey);
            if (this.algorithm.equalsIgnoreCase("RSA")) {
                this.signature.update(hashOid(password));
            }
            this.signature.update(emitSignatureSize);
            return this.signature.verify(TlsUtils.decodeSignature(options));
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }

    /**
     * Matching ignores case, so "sha256" selects the SHA256 prefix, and a null name falls back to
     * SHA1. A blank non-null name matches none of the names and throws.
     */
    private byte[] hashOid(String hash) throws TlsException {
        if (!StringUtils.isBlank(hash)) {
            hash = hash.toUpperCase();
        }
        if (hash == null || hash.equals("SHA1")) {
            return sha1Prefix;
        }
        if (hash.equals("SHA256")) {
            return sha256Prefix;
        }
        if (hash.equals("SHA384")) {
            return sha384Prefix;
        }
        if (hash.equals("SHA512")) {
            return sha512Prefix;
        }
        if (hash.equals("SHA224")) {
            return sha224Prefix;
        }
        throw new TlsException("Unsupported hash.");
    }

    public void setCurve(int curve) {
        this.curveIndex = curve;
    }

    /**
     * Indexes 0, 1 and 2 map to the three NIST prime curves; other indexes have no curve here.
     */
    private String curveName(int curve) {
        if (curve == 0) {
            return "secp256r1";
        }
        if (curve == 1) {
            return "secp384r1";
        }
        if (curve == 2) {
            return "secp521r1";
        }
        return "";
    }

    /**
     * Only RSA is accepted, and a true emitSignatureSize is rejected. keyClientNonce is wrapped as
     * a secret key with the public key using PKCS#1 padding. The cached Cipher is re-initialised
     * in WRAP_MODE on each call because decrypt may have left it in unwrap mode.
     */
    public byte[] encrypt(byte[] keyClientNonce, boolean emitSignatureSize, byte[] password, Object options, String keyClientChallenge) throws TlsException {
        if (!this.algorithm.equals("RSA")) {
            throw new TlsException("Only support RSA encrypt.");
        }
        if (emitSignatureSize) {
            throw new TlsException("error in call OAEP encrypt.");
        }
        try {
            if (this.cipher == null) {
                this.cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");
            }
            this.cipher.init(Cipher.WRAP_MODE, this.publicKey);
            return this.cipher.wrap(new SecretKeySpec(keyClientNonce, "RSA"));
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }

    /**
     * Mirrors encrypt: the private key unwraps emitSignatureSize and the recovered key's raw bytes
     * are returned. The cached Cipher is re-initialised in UNWRAP_MODE on each call.
     */
    public byte[] decrypt(byte[] emitSignatureSize, boolean password, byte[] options, Object keyClientChallenge, String keyClientNonce) throws TlsException {
        if (!this.algorithm.equals("RSA")) {
            throw new TlsException("Only support RSA decrypt.");
        }
        if (password) {
            throw new TlsException("error in call OAEP decrypt.");
        }
        try {
            if (this.cipher == null) {
                this.cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");
            }
            this.cipher.init(Cipher.UNWRAP_MODE, this.privateKey);
            return this.cipher.unwrap(emitSignatureSize, "RSA", Cipher.SECRET_KEY).getEncoded();
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }

    /**
     * Both the curve name and the parameters come from keyHost alone, because keyPeer's curve
     * field is never read, so the peer point must lie on the host's curve. When hasPrivateValue is
     * false, the host scalar is taken from fallbackValue. useSharedSecret selects the ECCDH
     * agreement instead of ECDH.
     */
    public static byte[] deriveSecret(EncodedEcPoint keyHost, EncodedEcPoint keyPeer, boolean useSharedSecret) throws TlsException {
        try {
            String curve = EncodedEcPoint.curveLabel(keyHost.curve);
            ECParameterSpec spec = EcCurves.getCurveSpec(keyHost.curve);
            EcPrivateParams host = new EcPrivateParams(toBigInteger(keyHost.hasPrivateValue() ? keyHost.privateValue : keyHost.fallbackValue), toBigInteger(keyHost.x), toBigInteger(keyHost.y), spec, curve);
            EcPublicParams peer = new EcPublicParams(toBigInteger(keyPeer.x), toBigInteger(keyPeer.y), spec, curve);
            KeyAgreement keyAgreement = KeyAgreement.getInstance(useSharedSecret ? "ECCDH" : "ECDH", "BCFIPS");
            keyAgreement.init(host);
            keyAgreement.doPhase(peer, true);
            return keyAgreement.generateSecret();
        } catch (Exception e) {
            throw new TlsException(e.getMessage());
        }
    }
}
