/*
 * Holds raw EdDSA private and public key bytes with their parameters and exposes them as a Java
 * PrivateKey. getEncoded builds a private-key-info structure from the parameters' algorithm name
 * and both byte arrays. The arrays are stored and returned as given.
 */
package DortaVio;

import java.security.PrivateKey;

class EdDsaPrivateKey implements PrivateKey {
    private byte[] keyBytes;
    private byte[] publicKeyBytes;
    private String algorithmName;
    private EdDsaParams keyParams;

    public EdDsaPrivateKey(byte[] key, byte[] publicKey, String alg, EdDsaParams params) {
        this.keyParams = params;
        keyBytes = key;
        publicKeyBytes = publicKey;
        algorithmName = alg;
    }

    public int keyLength() {
        // Returns zero when no key bytes were supplied.
        return (keyBytes == null) ? 0 : keyBytes.length;
    }


    public byte[] getEncoded() {
        PrivateKeyInfo pk8 = new PrivateKeyInfo();
        // The algorithm comes from keyParams, not from the name given to the constructor, so
        // keyParams must be non-null here.
        pk8.algorithm = AlgorithmIdentifiers.forName(keyParams.getAlgorithm());
        pk8.privateKey = keyBytes;
        pk8.publicKey = publicKeyBytes;
        return pk8.encode();
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public EdDsaParams getParams() {
        return keyParams;
    }


    // Methods required by interface

    public String getAlgorithm() {
        return "EdDSA";
    }


    public String getFormat() {
        return "";
    }
}
