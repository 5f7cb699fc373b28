/*
 * Holds one asymmetric key pair for a named algorithm and does signing, verification, ECDH key
 * generation and RSA PKCS#1 encryption through the BCFIPS provider. Keys arrive through importKey,
 * which turns RSA, EC or DSA data into key specs and then keys. They also arrive through
 * generateEcdhKey, which creates and caches an EC pair. The sign, verify and cipher methods then
 * use the stored key fields. The curve index is shared state: an EC import sets it, and generation
 * and encoding read it.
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
import javax.crypto.spec.SecretKeySpec;

class SignatureKeyHandler extends AbstractCryptoProvider {
    // DER DigestInfo headers prepended to a raw digest for RSA "NONEwith" signatures
    private static final byte[] sha1Prefix = { 48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20 };
    private static final byte[] sha256Prefix = { 48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4,
            32 };
    private static final byte[] sha384Prefix = { 48, 65, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 2, 5, 0, 4,
            48 };
    private static final byte[] sha512Prefix = { 48, 81, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3, 5, 0, 4,
            64 };
    private static final byte[] sha224Prefix = { 48, 45, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 4, 5, 0, 4,
            28 };
    /**
     * Upper-cased in the constructor, so the comparisons with "ECDH" and "RSA" below match any
     * input case.
     */
    private String algorithm;
    /**
     * Set by generateEcdhKey or by an import that holds a private value. An import with only
     * public data leaves the earlier private key in place.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;
    /**
     * Replaced by a new instance on every sign or verify call, so no state carries over between
     * calls.
     */
    private Signature signature;
    /**
     * Created once on first use and shared by encrypt and decrypt; each re-initializes it for its
     * own mode.
     */
    private Cipher cipher;
    /**
     * Holds 0 until an EC import sets it; getCurveName maps indices 0, 1 and 2 to named curves.
     */
    private int curveId;

    public SignatureKeyHandler(String alg) {
        algorithm = alg.toUpperCase();
    }

    /**
     * Returns encoded key data only when the algorithm is ECDH, and null otherwise. An existing
     * private key is reused, so after the first call later calls return the same key without
     * generating a new one. With fillPublic false, the public coordinates are left out.
     */
    public Object generateEcdhKey(boolean fillPublic) throws CryptoException4 {
        if (algorithm.equals("ECDH")) {
            KeyPairGenerator generator;
            if (privateKey != null) {
                return encodeKeyData(privateKey, (fillPublic ? publicKey : null));
            }
            KeyPair pair;
            // Without an EC import, curveId is 0 and the pair is made on secp256r1.
            ECGenParameterSpec spec = new ECGenParameterSpec(getCurveName(curveId));
            Object obj = null;
            try {
                generator = KeyPairGenerator.getInstance(algorithm, "BCFIPS");
                generator.initialize(spec, SecureRandom.getInstance("DEFAULT", "BCFIPS"));
            } catch (Exception exception) {
                // Provider lookup and initialization failures become CryptoException4, which
                // carries only the original message.
                throw new CryptoException4(exception.getMessage());
            }
            pair = generator.generateKeyPair();
            privateKey = pair.getPrivate();
            publicKey = pair.getPublic();
            return encodeKeyData(privateKey, (fillPublic ? publicKey : null));
        }
        return null;
    }

     /**
      * Any failure while parsing, including provider and key-spec errors, is rethrown as
      * CryptoException4 with the original message.
      */
     public void importKey(Object imported) throws CryptoException4 {
        try {
           parseKeyData(imported);
        } catch (Exception exception) {
           throw new CryptoException4(exception.getMessage());
        }
     }

    /**
     * Builds an EcKeyData2 from the given keys. When the stored private key is not an EC key, the
     * result is null.
     */
    private Object encodeKeyData(PrivateKey key, PublicKey publicKey) throws CryptoException4 {
        if (key == null && publicKey == null) {
            return null;
        }
        if (privateKey instanceof ECPrivateKey) {
            EcKeyData2 data = new EcKeyData2();
            if (key != null) {
                // BigInteger.toByteArray returns only as many bytes as the value needs, plus a
                // sign byte when the top bit is set. For example, a 256-bit value with its top bit
                // set gives 33 bytes, so each value goes through toFixedLength with the curve's
                // field size.
                data.privateValue = EcKeyData2.toFixedLength(((ECPrivateKey) key).getS().toByteArray(),
                        EcKeyData2.getFieldSize(curveId));
            }
            if (publicKey != null) {
                data.publicX = EcKeyData2.toFixedLength(((ECPublicKey) publicKey).getW().getAffineX().toByteArray(),
                        EcKeyData2.getFieldSize(curveId));
                data.publicY = EcKeyData2.toFixedLength(((ECPublicKey) publicKey).getW().getAffineY().toByteArray(),
                        EcKeyData2.getFieldSize(curveId));
            }
            data.curve = curveId;
            return data;
        }
        return null;
    }

     /**
      * Null input returns with no change. An object of any other type leaves keyFactory and both
      * specs null, so nothing is stored.
      */
     private void parseKeyData(Object keyData) throws Exception {
         if (keyData == null) {
             return;
         }
 
         KeyFactory keyFactory = null;
         KeySpec publicSpec = null;
         KeySpec privateSpec = null;
 
         if (keyData instanceof RsaKeyData2) {
             RsaKeyData2 rsaData = (RsaKeyData2) keyData;
             keyFactory = KeyFactory.getInstance("RSA", "BCFIPS");
             // A public key is built only when the public exponent is present.
             if (!isEmpty(rsaData.publicExponent)) {
                 publicSpec = new RSAPublicKeySpec(toBigInteger(rsaData.modulus), toBigInteger(rsaData.publicExponent));
             }
             if (!isEmpty(rsaData.privateExponent)) {
                 // Uses a plain modulus/exponent spec unless the public exponent and both primes
                 // are all present, since the CRT form needs them.
                 if (isEmpty(rsaData.publicExponent) || isEmpty(rsaData.prime1) || isEmpty(rsaData.prime2)) {
                     privateSpec = new RSAPrivateKeySpec(toBigInteger(rsaData.modulus), toBigInteger(rsaData.privateExponent));
                 } else {
                     BigInteger d = toBigInteger(rsaData.privateExponent);
                     BigInteger p = toBigInteger(rsaData.prime1);
                     BigInteger q = toBigInteger(rsaData.prime2);
                     // Missing CRT values are derived as dP = d mod (p-1), dQ = d mod (q-1) and
                     // qInv = q^-1 mod p. For example, p=5, q=3 and d=7 give dP=3, dQ=1 and
                     // qInv=2, since 3*2=6 leaves 1 mod 5.
                     BigInteger dP = isEmpty(rsaData.exponent1) ? d.mod(p.subtract(BigInteger.ONE)) : toBigInteger(rsaData.exponent1);
                     BigInteger dQ = isEmpty(rsaData.exponent2) ? d.mod(q.subtract(BigInteger.ONE)) : toBigInteger(rsaData.exponent2);
                     BigInteger qInv = isEmpty(rsaData.coefficient) ? q.modInverse(p) : toBigInteger(rsaData.coefficient);
                     privateSpec = new RSAPrivateCrtKeySpec(toBigInteger(rsaData.modulus), toBigInteger(rsaData.publicExponent), d, p, q, dP, dQ, qInv);
                 }
             }
         } else if (keyData instanceof EcKeyData2) {
             EcKeyData2 ecData = (EcKeyData2) keyData;
             keyFactory = KeyFactory.getInstance("ECDSA", "BCFIPS");
             BigInteger x = null;
             BigInteger y = null;
             BigInteger s = null;
             // A public point needs both coordinates; a single coordinate is ignored.
             if (!isEmpty(ecData.publicX) && !isEmpty(ecData.publicY)) {
                 x = toBigInteger(ecData.publicX);
                 y = toBigInteger(ecData.publicY);
             }
             if (!isEmpty(ecData.privateValue)) {
                 s = toBigInteger(ecData.privateValue);
             }
             if ((x == null || y == null) && s == null) {
                 throw new CryptoException4("EC key data contained no public or private values.");
             }
             // The curve index is stored before the keys are generated, so later generateEcdhKey
             // and encodeKeyData calls use the imported curve.
             ECParameterSpec params = CurveRegistry.getParameterSpec(ecData.curve);
             curveId = ecData.curve;
             if (x != null && y != null) {
                 publicSpec = new ECPublicKeySpec(new ECPoint(x, y), params);
             }
             if (s != null) {
                 privateSpec = new ECPrivateKeySpec(s, params);
             }
         } else if (keyData instanceof DsaKeyData) {
             DsaKeyData dsaData = (DsaKeyData) keyData;
             BigInteger p = null;
             BigInteger q = null;
             BigInteger g = null;
             BigInteger y = null;
             BigInteger x = null;
             if (!isEmpty(dsaData.prime)) {
                 p = toBigInteger(dsaData.prime);
             }
             if (!isEmpty(dsaData.subprime)) {
                 q = toBigInteger(dsaData.subprime);
             }
             if (!isEmpty(dsaData.base)) {
                 g = toBigInteger(dsaData.base);
             }
             if (!isEmpty(dsaData.publicValue)) {
                 y = toBigInteger(dsaData.publicValue);
             }
             if (!isEmpty(dsaData.privateValue)) {
                 x = toBigInteger(dsaData.privateValue);
             }
             // p, q and g are required, and at least one of y and x must be present.
             if (p == null || q == null || g == null) {
                 throw new CryptoException4("DSA key data is missing one or more parameters.");
             }
             if (y == null && x == null) {
                 throw new CryptoException4("DSA key data contained no public or private values.");
             }
             // A missing public value is derived as y = g^x mod p; for example, g=2, x=3 and p=11
             // give 8.
             if (y == null) {
                 y = g.modPow(x, p);
             }
             keyFactory = KeyFactory.getInstance("DSA", "BCFIPS");
             publicSpec = new DSAPublicKeySpec(y, p, q, g);
             if (x != null) {
                 privateSpec = new DSAPrivateKeySpec(x, p, q, g);
             }
         }
 
         // A key field is replaced only when its spec was built above.
         if (publicSpec != null) {
             publicKey = keyFactory.generatePublic(publicSpec);
         }
         if (privateSpec != null) {
             privateKey = keyFactory.generatePrivate(privateSpec);
         }
     }

    /**
     * Reads the bytes as an unsigned big-endian number, so {0xFF} gives 255 rather than -1. Null
     * or empty input gives null.
     */
    private static BigInteger toBigInteger(byte[] data) {
        return (isEmpty(data) ? null : new BigInteger(1, data));
    }

    private static boolean isEmpty(byte[] data) {
        return (data == null || data.length == 0);
    }

    /**
     * Hashes and verifies in one step, using the name hash + "with" + algorithm (for example
     * SHA256withRSA) and the stored public key. The signature argument is Base64-decoded first.
     */
    public boolean verifySignature(byte[] data, String hash, byte[] signature) throws CryptoException4 {
        try {
            this.signature = Signature.getInstance(hash + "with" + algorithm, "BCFIPS");
            this.signature.initVerify(publicKey);
            this.signature.update(data);
            return this.signature.verify(Base64Codec.decode(signature));
        } catch (Exception exception) {
            throw new CryptoException4(exception.getMessage());
        }
    }

    /**
     * Signs data that is already a digest, because the NONEwith form does no hashing of its own.
     * For RSA, the DigestInfo header for the hash is fed in first and the data after it; other
     * algorithms sign the data as it is.
     */
    public byte[] sign(byte[] data, String hash, boolean version, String additionalData, int index)
            throws CryptoException4 {
        try {
            signature = Signature.getInstance("NONEwith" + algorithm, "BCFIPS");
            signature.initSign(privateKey);
            if (algorithm.equalsIgnoreCase("RSA")) {
                signature.update(getDigestPrefix(hash));
            }
            signature.update(data);
            return signature.sign();
        } catch (Exception exception) {
            throw new CryptoException4(exception.getMessage());
        }
    }

    /**
     * Counterpart of sign, with the same NONEwith instance and the same RSA header order. It
     * checks against the stored public key after Base64-decoding the signature.
     */
    public boolean verifyRawSignature(byte[] data, String hash, byte[] signature) throws CryptoException4 {
        try {
            this.signature = Signature.getInstance("NONEwith" + algorithm, "BCFIPS");
            this.signature.initVerify(publicKey);
            if (algorithm.equalsIgnoreCase("RSA")) {
                this.signature.update(getDigestPrefix(hash));
            }
            this.signature.update(data);
            return this.signature.verify(Base64Codec.decode(signature));
        } catch (Exception exception) {
            throw new CryptoException4(exception.getMessage());
        }
    }

    /**
     * Matches the hash name after upper-casing, so "sha256" selects the SHA256 header and null
     * selects SHA1. Any other name, such as "SHA-256" or "MD5", throws.
     */
    private byte[] getDigestPrefix(String hash) throws CryptoException4 {
        if (!StringUtils.isNullOrEmpty(hash)) {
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
        throw new CryptoException4("Unsupported hash.");
    }

    private String getCurveName(int index) {
        if (index == 0) {
            return "secp256r1";
        }
        if (index == 1) {
            return "secp384r1";
        }
        if (index == 2) {
            return "secp521r1";
        }
        return "";
    }

    /**
     * Accepts only RSA without OAEP. It encrypts with the stored public key, because
     * this.publicKey names the field and not the Object parameter of the same name.
     */
    public byte[] encrypt(byte[] data, boolean oaEP, byte[] oaEPHash, Object publicKey, String enc)
            throws CryptoException4 {
        if (!algorithm.equals("RSA")) {
            throw new CryptoException4("Only support RSA encrypt.");
        }
        if (oaEP) {
            throw new CryptoException4("error in call OAEP encrypt.");
        }
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");
            }
            // Mode 3 is Cipher.WRAP_MODE. Wrapping the data as the raw bytes of a SecretKeySpec
            // makes the PKCS#1 cipher encrypt exactly those bytes.
            cipher.init(3, this.publicKey);
            return cipher.wrap(new SecretKeySpec(data, "RSA"));
        } catch (Exception exception) {
            throw new CryptoException4(exception.getMessage());
        }
    }

    public byte[] decrypt(byte[] data, boolean oaEP, byte[] oaEPHash, Object privateKey, String enc)
            throws CryptoException4 {
        if (!algorithm.equals("RSA")) {
            throw new CryptoException4("Only support RSA decrypt.");
        }
        if (oaEP) {
            throw new CryptoException4("error in call OAEP decrypt.");
        }
        try {
            if (cipher == null) {
                cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");
            }
            cipher.init(4, this.privateKey);
            // Mode 4 is Cipher.UNWRAP_MODE and key type 3 is Cipher.SECRET_KEY. getEncoded returns
            // the recovered plaintext, which was decrypted with the stored private key field.
            return cipher.unwrap(data, "RSA", 3).getEncoded();
        } catch (Exception exception) {
            throw new CryptoException4(exception.getMessage());
        }
    }
}
