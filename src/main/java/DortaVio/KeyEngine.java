/*
 * Performs public-key operations through the BCFIPS provider. It imports RSA, EC or DSA key data
 * into the privateKey and publicKey fields, generates an ephemeral ECDH pair, signs and verifies,
 * wraps and unwraps keys with RSA PKCS#1 padding, and derives an ECDH shared secret. The algorithm
 * name, upper-cased at construction, picks the branch in generateKeyPair, the signature algorithm
 * string and the RSA-only checks. A key must come from loadKey or generateKeyPair before signing,
 * verifying or encrypting, and setCurve must come before generating. Provider failures are
 * rethrown as CryptoException carrying only the original message.
 */
package DortaVio;

import java.math.BigInteger;

import javax.crypto.Cipher;

class KeyEngine extends AbstractKeyEngine {

    /**
     * hashOid picks one of these arrays by hash name, and for RSA it is fed to the signature ahead
     * of the caller's bytes, so the signed input is the prefix followed by plainText.
     */
    private static final byte[] algorithm = new byte[] { (byte)0x30, (byte)0x21, (byte)0x30, (byte)0x09, (byte)0x06, (byte)0x05, (byte)0x2b, (byte)0x0e, (byte)0x03, (byte)0x02, (byte)0x1a, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x14 };
    private static final byte[] sha256Oid = new byte[] { (byte)0x30, (byte)0x31, (byte)0x30, (byte)0x0d, (byte)0x06, (byte)0x09, (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x01, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x20 };
    private static final byte[] sha384Oid = new byte[] { (byte)0x30, (byte)0x41, (byte)0x30, (byte)0x0d, (byte)0x06, (byte)0x09, (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x02, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x30 };
    private static final byte[] sha512Oid = new byte[] { (byte)0x30, (byte)0x51, (byte)0x30, (byte)0x0d, (byte)0x06, (byte)0x09, (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x03, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x40 };
    private static final byte[] sha224Oid = new byte[] { (byte)0x30, (byte)0x2d, (byte)0x30, (byte)0x0d, (byte)0x06, (byte)0x09, (byte)0x60, (byte)0x86, (byte)0x48, (byte)0x01, (byte)0x65, (byte)0x03, (byte)0x04, (byte)0x02, (byte)0x04, (byte)0x05, (byte)0x00, (byte)0x04, (byte)0x1c };


    private String algorithmName;
    private java.security.PrivateKey privateKey;
    private java.security.PublicKey publicKey;
    /**
     * sign and verifyRaw create this on first use and reuse it; verify builds its own instance
     * instead.
     */
    private java.security.Signature signature;
    /**
     * encrypt creates and initialises this once, with the public key loaded at that moment, and
     * later calls reuse it.
     */
    private javax.crypto.Cipher cipher;
    /**
     * Defaults to 0; it chooses the curve name in generateKeyPair and the fixed coordinate length
     * in toKeyData.
     */
    private int curveId;


    public KeyEngine(String algType)
    {
        // Upper-casing lets "ecdh" or "rsa" match the exact comparisons in generateKeyPair,
        // encrypt and decrypt.
        algorithmName = algType.toUpperCase();
    }


    /**
     * Only the ECDH engine generates keys; any other algorithm name returns null. A key already
     * held, whether generated or loaded, is reused, so repeated calls return the same pair.
     * includeVerifyKey decides whether the public coordinates are exported as well.
     */
    public Object generateKeyPair(boolean includeVerifyKey) throws CryptoException
    {
        // This is an ephemeral key pair with a curve.
        if (algorithmName.equals("ECDH"))
        {
            // check if we've already created this key.
            if (privateKey != null)
                return toKeyData(privateKey, (includeVerifyKey ? publicKey : null));

            // Ids 0, 1 and 2 map to secp256r1, secp384r1 and secp521r1; any other id yields an
            // empty curve name.
            String curveName = curveName(curveId);
            java.security.spec.ECGenParameterSpec spec = new java.security.spec.ECGenParameterSpec(curveName);

            java.security.KeyPairGenerator kpg = null;
            try
            {
                kpg = java.security.KeyPairGenerator.getInstance(algorithmName, "BCFIPS");
                java.security.SecureRandom random = java.security.SecureRandom.getInstance("DEFAULT", "BCFIPS");
                kpg.initialize(spec, random);
            }
            catch (Exception e)
            {
                throw new CryptoException(e.getMessage());
            }

            java.security.KeyPair keyPair = kpg.generateKeyPair();
            privateKey = keyPair.getPrivate();
            publicKey = keyPair.getPublic();

            return toKeyData(privateKey, (includeVerifyKey ? publicKey : null));
        }

        return null;
    }



    public void loadKey(Object privateKey) throws CryptoException
    {
        try
        {
            importKey(privateKey);
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }


    /**
     * Exports only when the stored private key field is an EC key and returns null otherwise.
     * BigInteger.toByteArray is signed and of minimal length: a value with its top bit set gains
     * an extra zero byte, and a small value has fewer bytes. That is why each value goes through
     * fitToLength with the curve's length.
     */
    private Object toKeyData(java.security.PrivateKey privateKey, java.security.PublicKey publicKey) throws CryptoException
    {
        if (privateKey == null && publicKey == null)
            return null;

        if (this.privateKey instanceof java.security.interfaces.ECPrivateKey)
        {
            EcKeyData ecKey = new EcKeyData();
            if (privateKey != null)
                ecKey.d = EcKeyData.fitToLength(((java.security.interfaces.ECPrivateKey)privateKey).getS().toByteArray(), EcKeyData.keyLength(curveId));
            if (publicKey != null)
            {
                ecKey.x = EcKeyData.fitToLength(((java.security.interfaces.ECPublicKey)publicKey).getW().getAffineX().toByteArray(), EcKeyData.keyLength(curveId));
                ecKey.y = EcKeyData.fitToLength(((java.security.interfaces.ECPublicKey)publicKey).getW().getAffineY().toByteArray(), EcKeyData.keyLength(curveId));
            }
            ecKey.curve = curveId;

            return ecKey;
        }

        return null;
    }

    /**
     * Builds a public and/or private KeySpec from whichever fields are present, then replaces only
     * the key fields that got a spec. Loading public-only data therefore keeps any private key
     * already held. For any object other than RSA, EC or DSA data both specs stay null and nothing
     * changes; null input returns at once.
     */
    private void importKey(Object ek) throws Exception
    {
        if (ek == null)
            return;

        java.security.KeyFactory fac = null;
        java.security.spec.KeySpec publicKeySpec = null;
        java.security.spec.KeySpec privateKeySpec = null;

        if (ek instanceof RsaKeyData)
        {
            RsaKeyData rsaKey = (RsaKeyData)ek;

            fac = java.security.KeyFactory.getInstance("RSA", "BCFIPS");

            if (!isEmpty(rsaKey.publicExponent))
            {
                publicKeySpec = new java.security.spec.RSAPublicKeySpec(
                        toBigInteger(rsaKey.modulus),
                        toBigInteger(rsaKey.publicExponent));
            }

            // A private key needs the private exponent, and the CRT form is used only when the
            // public exponent and both primes are present as well.
            if (!isEmpty(rsaKey.privateExponent))
            {
                if (isEmpty(rsaKey.publicExponent) || isEmpty(rsaKey.primeP) || isEmpty(rsaKey.primeQ))
                {
                    // Not enough parameters for a CRT key.
                    privateKeySpec = new java.security.spec.RSAPrivateKeySpec(
                            toBigInteger(rsaKey.modulus),
                            toBigInteger(rsaKey.privateExponent));
                }
                else
                {
                    // Use the full private key.
                    BigInteger n = toBigInteger(rsaKey.privateExponent);
                    // In this branch n holds the private exponent, e and d hold primes P and Q,
                    // and p and q hold the CRT exponents, matching the constructor's argument
                    // order below.
                    BigInteger e = toBigInteger(rsaKey.primeP);
                    BigInteger d = toBigInteger(rsaKey.primeQ);
                    // A missing CRT exponent is derived as the private exponent mod (prime − 1);
                    // for example, private exponent 23 with prime P 11 gives 23 mod 10 = 3.
                    BigInteger p = (!isEmpty(rsaKey.primeExponentP) ? toBigInteger(rsaKey.primeExponentP) : n.mod(e.subtract(BigInteger.ONE)));
                    BigInteger q = (!isEmpty(rsaKey.primeExponentQ) ? toBigInteger(rsaKey.primeExponentQ) : n.mod(d.subtract(BigInteger.ONE)));
                    // A missing coefficient is primeQ's inverse modulo primeP; with P 11 and Q 7
                    // that is 8, since 7 × 8 = 56 = 5 × 11 + 1.
                    BigInteger crtCoeff = (!isEmpty(rsaKey.crtCoefficient) ? toBigInteger(rsaKey.crtCoefficient) : d.modInverse(e));

                    privateKeySpec = new java.security.spec.RSAPrivateCrtKeySpec(
                            toBigInteger(rsaKey.modulus),
                            toBigInteger(rsaKey.publicExponent),
                            n, e, d, p, q, crtCoeff);
                }
            }
        }
        else if (ek instanceof EcKeyData)
        {
            EcKeyData ecKey = (EcKeyData)ek;

            fac = java.security.KeyFactory.getInstance("ECDSA", "BCFIPS");

            BigInteger Qx = null, Qy = null, D = null;

            // A public point needs both coordinates, so one alone is ignored. The key is rejected
            // only when there is neither a full point nor a private value.
            if (!isEmpty(ecKey.x) && !isEmpty(ecKey.y))
            {
                Qx = toBigInteger(ecKey.x);
                Qy = toBigInteger(ecKey.y);
            }
            if (!isEmpty(ecKey.d))
            {
                D = toBigInteger(ecKey.d);
            }

            if ((Qx == null || Qy == null) && D == null)
                throw new CryptoException("EC key data contained no public or private values.");

            // Curve parameters come from the key data's own curve field, not from the curveId set
            // by setCurve.
            java.security.spec.ECParameterSpec curveSpec = EcCurves.parameterSpec(ecKey.curve);

            if (Qx != null && Qy != null)
                publicKeySpec = new java.security.spec.ECPublicKeySpec(new java.security.spec.ECPoint(Qx, Qy), curveSpec);

            if (D != null)
                privateKeySpec = new java.security.spec.ECPrivateKeySpec(D, curveSpec);
        }
        else if (ek instanceof DsaKeyData)
        {
            DsaKeyData dsaKey = (DsaKeyData)ek;

            BigInteger P = null;
            BigInteger Q = null;
            BigInteger G = null;
            BigInteger Y = null;
            BigInteger X = null;
            if (!isEmpty(dsaKey.p))
            {
                P = toBigInteger(dsaKey.p);
            }
            if (!isEmpty(dsaKey.q))
            {
                Q = toBigInteger(dsaKey.q);
            }
            if (!isEmpty(dsaKey.g))
            {
                G = toBigInteger(dsaKey.g);
            }
            if (!isEmpty(dsaKey.y))
            {
                Y = toBigInteger(dsaKey.y);
            }
            if (!isEmpty(dsaKey.x))
            {
                X = toBigInteger(dsaKey.x);
            }

            // P, Q and G are all required, and at least one of Y and X must be present.
            if (P == null || Q == null || G == null)
                throw new CryptoException("DSA key data is missing one or more parameters.");

            if (Y == null && X == null)
                throw new CryptoException("DSA key data contained no public or private values.");

            // With only X given, the public value is derived as G^X mod P; for example, G 2, X 3
            // and P 11 give 8.
            if (Y == null)
                Y = G.modPow(X, P);

            fac = java.security.KeyFactory.getInstance("DSA", "BCFIPS");
            publicKeySpec = new java.security.spec.DSAPublicKeySpec(Y, P, Q, G);

            if (X != null)
                privateKeySpec = new java.security.spec.DSAPrivateKeySpec(X, P, Q, G);
        }

        if (publicKeySpec != null)
            publicKey = fac.generatePublic(publicKeySpec);
        if (privateKeySpec != null)
            privateKey = fac.generatePrivate(privateKeySpec);
    }


    private static BigInteger toBigInteger(byte[] buffer)
    {
        if (isEmpty(buffer))
            return null;

        // Signum 1 reads the bytes as an unsigned big-endian number, so {0xFF} becomes 255 rather
        // than −1.
        return new BigInteger(1, buffer);
    }

    private static boolean isEmpty(byte[] buffer)
    {
        return buffer == null || buffer.length == 0;
    }



    /**
     * The local variable shadows the field, so each call builds a new signature object named from
     * the hash and the engine algorithm; SHA256 with RSA gives "SHA256withRSA", and the provider
     * hashes plainText itself. The signature arrives Base64-encoded and is decoded before the
     * check.
     */
    public boolean verify(byte[] plainText, String algorithm, byte[] base64Sig) throws CryptoException
    {
        try
        {
            java.security.Signature signature = null;
            if (signature == null)
            {
                signature = java.security.Signature.getInstance(algorithm + "with" + algorithmName, "BCFIPS");
            }

            signature.initVerify(publicKey);
            signature.update(plainText);
            byte[] sig = Base64Codec.decode(base64Sig);

            return signature.verify(sig);
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Uses a NONEwith signature, which does no hashing of its own. For RSA the hashOid prefix for
     * algorithm is fed first; other algorithms sign plainText as given. The Signature object is
     * cached in the field, and initSign runs on each call, so the current private key is always
     * used.
     */
    public byte[] sign(byte[] plainText, String algorithm, boolean raw, String pin, int slotId) throws CryptoException
    {
        try
        {
            if (signature == null)
            {
                signature = java.security.Signature.getInstance("NONEwith" + algorithmName, "BCFIPS");
            }

            signature.initSign(privateKey);

            if (algorithmName.equalsIgnoreCase("RSA"))
                signature.update(hashOid(algorithm));

            signature.update(plainText);

            return signature.sign();
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }



    /**
     * Checks what sign produces: the same cached NONEwith signature, the same RSA prefix, and a
     * Base64-encoded signature. Because sign and this method share one Signature field, each one
     * re-initialises it before use.
     */
    public boolean verifyRaw(byte[] plainText, String algorithm, byte[] base64Sig) throws CryptoException
    {
        try
        {
            if (signature == null)
            {
                signature = java.security.Signature.getInstance("NONEwith" + algorithmName, "BCFIPS");
            }

            signature.initVerify(publicKey);

            if (algorithmName.equalsIgnoreCase("RSA"))
                signature.update(hashOid(algorithm));

            signature.update(plainText);
            byte[] sig = Base64Codec.decode(base64Sig);

            return signature.verify(sig);
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }

    /**
     * Matching is case-insensitive after upper-casing. Null selects the SHA1 prefix. An empty
     * string skips upper-casing, matches no name and throws, as does any name not listed.
     */
    private byte[] hashOid(String algorithm) throws CryptoException
    {
        if (!Util.isNullOrEmpty(algorithm))
            algorithm = algorithm.toUpperCase();

        if (algorithm == null || algorithm.equals("SHA1"))
            return KeyEngine.algorithm;

        else if (algorithm.equals("SHA256"))
            return sha256Oid;

        else if (algorithm.equals("SHA384"))
            return sha384Oid;

        else if (algorithm.equals("SHA512"))
            return sha512Oid;

        else if (algorithm.equals("SHA224"))
            return sha224Oid;

        else throw new CryptoException("Unsupported hash.");
    }

    public void setCurve(int curveId)
    {
        this.curveId = curveId;
    }


    private String curveName(int curveId)
    {
        if (curveId == 0)
            return "secp256r1";
        else if (curveId == 1)
            return "secp384r1";
        else if (curveId == 2)
            return "secp521r1";

        return "";
    }



    /**
     * Wraps plainText as RSA key material with PKCS#1 padding under the public key. Only the RSA
     * engine is accepted, and the OAEP flag is refused.
     */
    public byte[] encrypt(byte[] plainText, boolean oaeSha256, byte[] keySize, Object algorithm, String jsonData) throws CryptoException
    {
        if (!algorithmName.equals("RSA"))
            throw new CryptoException("Only support RSA encrypt.");

        if (oaeSha256)
            throw new CryptoException("error in call OAEP encrypt.");

        try
        {
            if (cipher == null)
            {
                cipher = javax.crypto.Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");

                cipher.init(Cipher.WRAP_MODE, publicKey);
            }

            return cipher.wrap(new javax.crypto.spec.SecretKeySpec(plainText, "RSA"));
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }



    /**
     * Reverses encrypt by unwrapping with the private key and returning the recovered key's
     * encoded bytes. Unlike encrypt, it makes a new Cipher on every call.
     */
    public byte[] decrypt(byte[] plainText, boolean oaeSha256, byte[] keySize, Object algorithm, String jsonData) throws CryptoException
    {
        if (!algorithmName.equals("RSA"))
            throw new CryptoException("Only support RSA decrypt.");

        if (oaeSha256)
            throw new CryptoException("error in call OAEP decrypt.");

        try
        {
            javax.crypto.Cipher cipher = null;
            if (cipher == null)
            {
                cipher = javax.crypto.Cipher.getInstance("RSA/NONE/PKCS1Padding", "BCFIPS");

                cipher.init(Cipher.UNWRAP_MODE, privateKey);
            }

            java.security.Key key = cipher.unwrap(plainText, "RSA", Cipher.SECRET_KEY);

            return key.getEncoded();
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }


    /**
     * This method is static, so it uses only the two key data objects and none of the engine's
     * fields. The local private value is d when hasPrivateKey reports one, otherwise
     * fallbackPrivateValue, and the remote side contributes only x and y. useCofactor selects
     * ECCDH over plain ECDH, and a single doPhase completes the agreement.
     */
    public static byte[] deriveSecret(EcKeyData local, EcKeyData remote, boolean useCofactor) throws CryptoException
    {
        try
        {
            String curveId = EcKeyData.curveName(local.curve);
            java.security.spec.ECParameterSpec curveSpec = EcCurves.parameterSpec(local.curve);
            BigInteger privateValue  = toBigInteger(local.hasPrivateKey() ? local.d : local.fallbackPrivateValue);

            EcPrivateParams privateParams = new EcPrivateParams(privateValue, toBigInteger(local.x), toBigInteger(local.y), curveSpec, curveId);
            EcPublicParams publicParams = new EcPublicParams(toBigInteger(remote.x), toBigInteger(remote.y), curveSpec, curveId);

            String algorithm = (useCofactor ? "ECCDH" : "ECDH");
            javax.crypto.KeyAgreement ka = javax.crypto.KeyAgreement.getInstance(algorithm, "BCFIPS");

            ka.init(privateParams);
            ka.doPhase(publicParams, true);

            return ka.generateSecret();
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }
}
