/*
 * Crypto provider that creates only named algorithms and matches names after lowercasing them.
 * Signature, hash, MAC and random names are checked against lists filled in the constructor.
 * Symmetric ciphers are matched against fixed names instead. getSignatureAlgorithms and
 * getMacAlgorithms return the same lists the create methods consult, so changing those lists
 * changes what is accepted. Unknown names raise CryptoException3 with the requested name.
 */
package DortaVio;

import java.util.List;
import java.util.Vector;

class FipsCryptoProvider extends CryptoProvider {
    private List signatureAlgorithms = new Vector();
    private List hashAlgorithms = new Vector();
    private List macAlgorithms = new Vector();
    private List randomAlgorithms = new Vector();
    private List cipherAlgorithms = new Vector();

    public FipsCryptoProvider() {
        signatureAlgorithms.add("dsa");
        signatureAlgorithms.add("ecdsa");
        signatureAlgorithms.add("rsa");

        // Both dashed and undashed spellings are listed, so sha256 and sha-256 are both found.
        hashAlgorithms.add("sha1");
        hashAlgorithms.add("sha224");
        hashAlgorithms.add("sha-224");
        hashAlgorithms.add("sha256");
        hashAlgorithms.add("sha-256");
        hashAlgorithms.add("sha384");
        hashAlgorithms.add("sha-384");
        hashAlgorithms.add("sha512");
        hashAlgorithms.add("sha-512");

        macAlgorithms.add("hmacsha1");
        macAlgorithms.add("hmacsha224");
        macAlgorithms.add("hmacsha256");
        macAlgorithms.add("hmacsha384");
        macAlgorithms.add("hmacsha512");

        randomAlgorithms.add("default");
        randomAlgorithms.add("nonceandiv");

        cipherAlgorithms.add("aes");
        cipherAlgorithms.add("aes-gcm");
        cipherAlgorithms.add("3des");
        cipherAlgorithms.add("tripledes");
    }

    @Override
    public String getProviderName() {
        return "Examplesoft FIPS-Complaint Crypto Provider";
    }

    @Override
    public List getSignatureAlgorithms() {
        return signatureAlgorithms;
    }

    @Override
    public List getMacAlgorithms() {
        return macAlgorithms;
    }

    @Override
    public List getCipherAlgorithms() {
        return cipherAlgorithms;
    }

    @Override
    public IndexedBuffer createAsymmetricAlgorithm(String name) throws CryptoException3 {
        String lower = name.toLowerCase();
        // Accepts any listed signature algorithm, plus ecdh, which is not in the list. For
        // example, RSA lowercases to rsa and gives a CryptoKeyHandler.
        if (signatureAlgorithms.contains(lower) || lower.equals("ecdh"))
            return new CryptoKeyHandler(lower);
        else
            throw new CryptoException3("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
    }

    @Override
    public BaseDigestVariant createHashAlgorithm(String name) throws CryptoException3 {
        String lower = name.toLowerCase();
        // md5 and md2 get their own FIPS-mode message instead of the generic not-supported one.
        if (hashAlgorithms.contains(lower))
            return new FipsDigest(lower);
        else if (lower.equals("md5") || lower.equals("md2"))
            throw new CryptoException3("Hash algorithm \"" + name + "\" is not supported in FIPS compliance mode.");
        else
            throw new CryptoException3("Could not create hash algorithm: \"" + name + "\" not supported.");
    }

    @Override
    public BaseDigestVariant createHashAlgorithmAlias(String name) throws CryptoException3 {
        // Alias names resolve exactly like plain names; no extra mapping is applied here.
        return createHashAlgorithm(name);
    }

    @Override
    public KeyedHashAlgorithm createKeyedHashAlgorithm(String name) throws CryptoException3 {
        String lower = name.toLowerCase();
        if (macAlgorithms.contains(lower))
            return new FipsMac(lower);
        else
            throw new CryptoException3("Could not create keyed hash algorithm: \"" + name + "\" not supported.");
    }

    @Override
    public RandomSource createRandomGenerator(String name) throws CryptoException3 {
        String lower = name.toLowerCase();
        // rng is treated as an alias, so both rng and default produce FipsRandom("default").
        if (lower.equals("rng")) lower = "default";

        if (randomAlgorithms.contains(lower))
            return new FipsRandom(lower);
        else
            throw new CryptoException3("Could not create random number generator: \"" + name + "\" not supported.");
    }

    @Override
    public SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoException3 {
        String lower = name.toLowerCase();
        // Names are matched as literals rather than against cipherAlgorithms, so aesgcm is
        // accepted though unlisted. Both cipher classes are given the provider name BCFIPS.
        if (lower.equals("aes") || lower.equals("3des") || lower.equals("tripledes"))
            return new FipsBlockCipher(lower, "BCFIPS");
        else if (lower.equals("aes-gcm") || lower.equals("aesgcm"))
            return new AeadCipher2(lower, "BCFIPS");
        else
            throw new CryptoException3("Could not create symmetric algorithm: \"" + name + "\" not supported.");
    }
}
