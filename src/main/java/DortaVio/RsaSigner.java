package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;

/**
 * Signs data with an RSA private key loaded from a key store: PKCS#12 or JKS (file or
 * base64 blob), or a PEM private key (PKCS#8 or PKCS#1, file or text).
 */
class RsaSigner {

    private int mode = 2;
    private PrivateKey key;
    private byte[] data = new byte[0];
    private byte[] signature = new byte[0];

    /** Sets the hash: 1 SHA-1, 2 SHA-256, 3 SHA-384, 4 SHA-512. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Loads the private key.
     * @param storeType 2/3 PKCS#12 file/blob, 4/5 JKS file/blob, 6/7 PEM key file/blob
     * @param store     the file name or the content of the store
     * @param password  the store password
     * @param alias     the key alias or part of the certificate subject; "*" or empty for the first key
     */
    public void init(int storeType, String store, String password, String alias) throws SqlException {
        try {
            if (storeType == 6 || storeType == 7) {
                String pem = storeType == 6 ? new String(Files.readAllBytes(new File(store).toPath()), StandardCharsets.ISO_8859_1) : store;
                key = pemKey(pem, password);
            } else {
                key = storeKey(storeType, store, password, alias);
            }
        } catch (SqlException e) {
            throw e;
        } catch (Exception e) {
            throw new SqlException("RsaSigner", "Cannot load the private key: " + e.getMessage());
        }
    }

    /**
     * Loads the private key; the configuration settings are accepted for the platform's
     * security API, which is the one used.
     */
    public void init(int storeType, String store, String password, String alias, String config) throws SqlException {
        init(storeType, store, password, alias);
    }

    /** Sets the data to sign, as UTF-8 text. */
    public void setData(String text) {
        data = text.getBytes(StandardCharsets.UTF_8);
    }

    public void setData(byte[] bytes) {
        data = bytes;
    }

    /** Signs the data (RSASSA-PKCS1-v1_5). */
    public void sign() throws SqlException {
        if (key == null) {
            throw new SqlException("RsaSigner", "No private key was loaded.");
        }
        try {
            Signature s = Signature.getInstance(algorithm());
            s.initSign(key);
            s.update(data);
            signature = s.sign();
        } catch (Exception e) {
            throw new SqlException("RsaSigner", "Cannot sign: " + e.getMessage());
        }
    }

    public byte[] getSignature() {
        return signature;
    }

    private String algorithm() {
        switch (mode) {
            case 1: return "SHA1withRSA";
            case 3: return "SHA384withRSA";
            case 4: return "SHA512withRSA";
            default: return "SHA256withRSA";
        }
    }

    private static PrivateKey storeKey(int storeType, String store, String password, String alias) throws Exception {
        String type = (storeType == 4 || storeType == 5) ? "JKS" : "PKCS12";
        boolean blob = storeType == 3 || storeType == 5;
        byte[] bytes = blob ? Base64.getMimeDecoder().decode(store) : Files.readAllBytes(new File(store).toPath());
        char[] pw = password == null ? new char[0] : password.toCharArray();
        KeyStore ks = KeyStore.getInstance(type);
        ks.load(new ByteArrayInputStream(bytes), pw);
        for (String a : Collections.list(ks.aliases())) {
            if (!ks.isKeyEntry(a)) {
                continue;
            }
            boolean match = alias == null || alias.length() == 0 || alias.equals("*") || a.equalsIgnoreCase(alias);
            if (!match && ks.getCertificate(a) instanceof java.security.cert.X509Certificate) {
                String subject = ((java.security.cert.X509Certificate) ks.getCertificate(a)).getSubjectX500Principal().getName();
                match = subject.toLowerCase().contains(alias.toLowerCase());
            }
            if (match) {
                Key k = ks.getKey(a, pw);
                if (k instanceof PrivateKey) {
                    return (PrivateKey) k;
                }
            }
        }
        throw new SqlException("RsaSigner", "No private key " + alias + " was found in the store.");
    }

    /**
     * The private key of PEM text: PKCS#8, PKCS#1, an encrypted PKCS#8 key (ENCRYPTED PRIVATE KEY) or a PKCS#1 key
     * encrypted the OpenSSL way (Proc-Type and DEK-Info headers); the password opens the encrypted ones.
     */
    static PrivateKey pemKey(String pem, String password) throws Exception {
        boolean pkcs1 = pem.indexOf("BEGIN RSA PRIVATE KEY") >= 0;
        StringBuilder b64 = new StringBuilder();
        String dekInfo = null;
        boolean inside = false;
        for (String line : pem.split("\r?\n")) {
            if (line.startsWith("-----BEGIN") && line.indexOf("PRIVATE KEY") > 0) {
                inside = true;
                continue;
            }
            if (line.startsWith("-----END")) {
                break;
            }
            if (inside && line.startsWith("DEK-Info:")) {
                dekInfo = line.substring(9).trim();
            }
            if (inside && line.indexOf(':') < 0) {
                b64.append(line.trim());
            }
        }
        byte[] der = Base64.getDecoder().decode(b64.toString());
        char[] pw = (password == null ? "" : password).toCharArray();
        if (pem.indexOf("BEGIN ENCRYPTED PRIVATE KEY") >= 0) {
            javax.crypto.EncryptedPrivateKeyInfo info = new javax.crypto.EncryptedPrivateKeyInfo(der);
            java.security.AlgorithmParameters params = info.getAlgParameters();
            String algorithm = params == null ? info.getAlgName() : params.toString();
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm);
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE,
                    javax.crypto.SecretKeyFactory.getInstance(algorithm).generateSecret(new javax.crypto.spec.PBEKeySpec(pw)), params);
            der = info.getKeySpec(cipher).getEncoded();
        } else if (dekInfo != null) {
            der = decryptOpenSslKey(der, dekInfo, new String(pw).getBytes(StandardCharsets.UTF_8));
        }
        if (pkcs1) {
            der = pkcs1ToPkcs8(der);
        }
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /**
     * Decrypts a key of the OpenSSL PEM form: DEK-Info names the CBC cipher and its IV, whose first 8 bytes salt
     * the key derivation (EVP_BytesToKey with MD5 and one iteration).
     */
    private static byte[] decryptOpenSslKey(byte[] data, String dekInfo, byte[] password) throws Exception {
        String[] parts = dekInfo.split(",");
        String name = parts[0].trim().toUpperCase(java.util.Locale.ROOT);
        byte[] iv = new byte[parts[1].trim().length() / 2];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) Integer.parseInt(parts[1].trim().substring(2 * i, 2 * i + 2), 16);
        }
        String algorithm;
        int keyLength;
        if (name.startsWith("AES-")) {
            algorithm = "AES";
            keyLength = Integer.parseInt(name.substring(4, 7)) / 8;
        } else if (name.equals("DES-EDE3-CBC")) {
            algorithm = "DESede";
            keyLength = 24;
        } else if (name.equals("DES-CBC")) {
            algorithm = "DES";
            keyLength = 8;
        } else {
            throw new SqlException("RsaSigner", "The key cipher " + name + " is not supported.");
        }
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        byte[] block = new byte[0];
        while (key.size() < keyLength) {
            md5.update(block);
            md5.update(password);
            md5.update(iv, 0, 8);
            block = md5.digest();
            key.write(block, 0, block.length);
        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.toByteArray(), 0, keyLength, algorithm),
                new javax.crypto.spec.IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** Wraps a PKCS#1 RSAPrivateKey in a PKCS#8 PrivateKeyInfo. */
    private static byte[] pkcs1ToPkcs8(byte[] pkcs1) {
        byte[] algorithm = {
            0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00
        };
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[] { 0x02, 0x01, 0x00 }, 0, 3);
        body.write(algorithm, 0, algorithm.length);
        body.write(0x04);
        writeLength(body, pkcs1.length);
        body.write(pkcs1, 0, pkcs1.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        writeLength(out, body.size());
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    private static void writeLength(ByteArrayOutputStream out, int length) {
        if (length < 128) {
            out.write(length);
        } else if (length < 256) {
            out.write(0x81);
            out.write(length);
        } else if (length < 65536) {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length);
        } else {
            out.write(0x83);
            out.write(length >> 16);
            out.write(length >> 8);
            out.write(length);
        }
    }
}
