package DortaVio;

import java.lang.reflect.Method;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AEAD cipher backed by the JCE "AES/GCM/NoPadding" transformation.
 */
class AeadCipher2 extends AeadCipher
{

    private String algorithm;
    private String providerName;

    /**
     * @param algorithm algorithm name; "aesgcm" or "aes-gcm" selects an AES key spec
     * @param providerName the JCE provider name, or null for the default provider
     */
    public AeadCipher2(String algorithm, String providerName)
    {
        keySizes = new CipherSpec[] {
            new CipherSpec(128, 128, 0), };
        nonceSizes = new CipherSpec[] {
            new CipherSpec(128, 256, 8), };
        validTagLengths = new CipherSpec[] {
            new CipherSpec(96, 128, 8), };
        keyLength   = 256;
        nonceLength = 128;
        macSize     = 128;
        this.algorithm  = algorithm;
        this.providerName = providerName;
        try
        {
            setTagLength(96);
        }
        catch (CryptoException3 e)
        {}
    }

    @Override public void generateKey() throws CryptoException3
    {
        setKeyValue(RandomBytes.randomKey(keyLength / 8));
    }

    @Override public void generateNonce() throws CryptoException3
    {
        setKey(RandomBytes.randomNonce(12));
    }

    @Override
    public AeadCipherEngine encryptDetached(byte[] key, byte[] nonce,
                                            byte[] aad)
            throws CryptoException3
    {

        checkJavaVersion();
        Object            cipher = null;
        SecretKeySpec     keySpec;
        if (algorithm.equals("aesgcm") || algorithm.equals("aes-gcm"))
        {
            keySpec = new SecretKeySpec(key, "AES");
        }
        else
        {
            keySpec = new SecretKeySpec(key, "CHACHA");
        }

        AeadCipherEngine engine = new GcmEncryptor(keySpec, nonce, aad,
                                                   getTagLength(),
                                                   macSize,
                                                   providerName);

        return engine;
    }

    @Override
    public AeadCipherEngine encryptDetachedWithAad(byte[] key, byte[] nonce,
            byte[]  aad, byte[] tag)
            throws CryptoException3
    {
        checkJavaVersion();
        Object            cipher = null;
        SecretKeySpec     keySpec;
        if (algorithm.equals("aesgcm") || algorithm.equals("aes-gcm"))
        {
            keySpec = new SecretKeySpec(key, "AES");
        }
        else
        {
            keySpec = new SecretKeySpec(key, "CHACHA");
        }

        AeadCipherEngine engine = new GcmDecryptor(keySpec, nonce, aad,
                                        tag, getTagLength(), macSize, providerName);

        return engine;
    }

    /**
     * Throws if the running Java version is 6 or older.
     */
    public static void checkJavaVersion() throws CryptoException3
    {

        int    i = 0;

        String versionStr = System.getProperty("java.version");
        if (versionStr.startsWith("1."))
        {
            versionStr = StringUtils.substring(versionStr, 2);
        }

        int    i1      = versionStr.indexOf('.');
        int    i2      = versionStr.indexOf('-');
        int    version = Integer.parseInt(versionStr.substring(0, ((i1 > -1)
                             ? i1
                             : (((i2 > -1)
                                 ? i2
                                 : versionStr.length())))));
        if (version <= 6)
        {
            throw new CryptoException3(
                                       "AEAD cipher only support after Java SE 7.");
        }
    }

    class GcmDecryptor extends AeadDecryptBase implements AeadCipherEngine
    {

        private Cipher    cipher = null;
        private byte[]    nonce  = null;
        private byte[]    aad    = null;
        private SecretKey key    = null;
        private String    providerName;

        protected GcmDecryptor(SecretKey key, byte[] nonce, byte[] aad,
                               byte[] tag, int tagLength, int macSize,
                               String providerName)
        {
            super(nonce, 16, 16, 1, 1, macSize);
            nonceRequired                   = true;
            tagRequired          = true;
            streaming            = true;
            this.key             = key;
            this.nonce           = nonce;
            this.aad             = aad;
            AeadCipher2.this.associatedData = tag;
            this.providerName    = providerName;
            try
            {
                AeadCipher2.this.setTagLength(tagLength);
            }
            catch (CryptoException3 cryptoe)
            {}
            cipher = null;

        }

        @Override
        public void reset(byte[] nonce, byte[] aad, byte[] tag, int tagLength)
        {
            this.nonce     = nonce;
            this.aad       = aad;
            AeadCipher2.this.associatedData = tag;
            try
            {
                AeadCipher2.this.setTagLength(tagLength);
            }
            catch (CryptoException3 cryptoe)
            {}
        }

        @Override
        protected void unsupported() throws Exception
        {
            throw new CryptoException3(
                                       "Fips should not call decrypt.");
        }

        protected int updateCipher(byte[] buffer, int pos, int length,
                                   byte[] output, int outPos)
                throws Exception
        {
            if (cipher == null)
            {
                if (providerName == null)
                {
                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                }
                else
                {
                    cipher = Cipher.getInstance("AES/GCM/NoPadding",
                            providerName);
                }
                // GCMParameterSpec and updateAAD are looked up reflectively
                Class  paramClz    =
                    Class.forName("javax.crypto.spec.GCMParameterSpec");
                Object gcmSpec  =
                    paramClz
                        .getConstructor(new Class[] { Integer.TYPE,
                            byte[].class }).newInstance(new Object[] {
                                Integer.valueOf(AeadCipher2.this.getTagLength()), nonce });
                cipher.init(2, key, (AlgorithmParameterSpec) gcmSpec);
                Class cipherClz = Cipher.class;
                Method getMethod =
                    cipherClz.getMethod("updateAAD", new Class[] { byte[].class });
                getMethod.invoke(cipher, new Object[] { aad });
            }
            return cipher.update(buffer, pos, length, output, outPos);
        }

        protected byte[] finishDecrypt(byte[] buffer, int offset, int length)
                throws Exception
        {
            if ((offset + length) > buffer.length)
            {
                throw new Exception(
                    "Offset and length combination goes beyond bounds of array.");
            }

            if ((AeadCipher2.this.associatedData.length <= 0) && (AeadCipher2.this.getTagLength() != 0))
            {
                throw new AeadTagException("Tag must be specified.");
            }
            String invalidCipherTag =
                "Failed to decrypt: invalid cipher/tag.";

            if (AeadCipher2.this.getTagLength() / 8 != AeadCipher2.this.associatedData.length)
            {
                throw new AeadTagException(2001,
                                           invalidCipherTag);
            }

            byte[] returnBytes = new byte[length];
            int    bytesRead   = updateCipher(buffer, offset, length,
                                       returnBytes, 0);

            byte[] finalBytes = cipher.doFinal(AeadCipher2.this.associatedData);
            cipher = null;

            if (bytesRead == 0)
            {
                return finalBytes;
            }
            else
            {
                byte[] returnBytes2 = new byte[bytesRead + finalBytes.length];
                System.arraycopy(returnBytes, 0, returnBytes2, 0, bytesRead);
                System.arraycopy(finalBytes, 0, returnBytes2, bytesRead,
                                 finalBytes.length);

                return returnBytes2;
            }

        }

        @Override
        public byte[] decrypt(byte[] buffer, int offset,
                              int length)
                throws Exception
        {
            return finishDecrypt(buffer, offset, length);
        }

        @Override
        public int update(byte[] buffer, int offset, int length,
                          byte[] output, int outputOffset)
                throws Exception
        {
            return updateCipher(buffer, offset, length, output, outputOffset);
        }

        public byte[] getTag()
        {
            return AeadCipher2.this.associatedData;
        }

    }

    class GcmEncryptor extends AeadEncryptBase implements AeadCipherEngine
    {

        private Cipher    cipher = null;
        private byte[]    nonce  = null;
        private byte[]    aad    = null;
        private SecretKey key    = null;
        private String    providerName;

        protected GcmEncryptor(SecretKey key, byte[] nonce, byte[] aad,
                               int tagLength, int macSize,
                               String providerName)
        {
            super(nonce, 16, 16, 1, 1, macSize);
            nonceRequired                   = true;
            tagRequired          = true;
            streaming            = true;
            this.key             = key;
            this.nonce           = nonce;
            this.aad             = aad;
            this.providerName    = providerName;
            try
            {
                AeadCipher2.this.setTagLength(tagLength);
            }
            catch (CryptoException3 cryptoe)
            {}
            cipher = null;

        }

        @Override
        public void reset(byte[] nonce, byte[] aad, int tagLength)
        {
            this.nonce = nonce;
            this.aad   = aad;
            try
            {
                AeadCipher2.this.setTagLength(tagLength);
            }
            catch (CryptoException3 cryptoe)
            {}
        }

        @Override
        protected void unsupported() throws Exception
        {
            throw new CryptoException3(
                                       "Fips should not call encrypt.");
        }

        protected int updateCipher(byte[] buffer, int pos, int length,
                                   byte[] outBuffer, int outpos)
                throws Exception
        {
            if (cipher == null)
            {
                if (providerName == null)
                {
                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                }
                else
                {
                    cipher = Cipher.getInstance("AES/GCM/NoPadding",
                            providerName);

                }
                // GCMParameterSpec and updateAAD are looked up reflectively
                Class   paramClz   =
                    Class.forName("javax.crypto.spec.GCMParameterSpec");
                Object  gcmSpec = paramClz
                    .getConstructor(new Class[] { Integer.TYPE, byte[].class })
                    .newInstance(new Object[] {
                        Integer.valueOf(AeadCipher2.this.getTagLength()), nonce });
                 cipher.init(1, key, (AlgorithmParameterSpec) gcmSpec);
                 Class cipherClz = Cipher.class;
                 Method getMethod = cipherClz.getMethod("updateAAD", new Class[] { byte[].class });
                 getMethod.invoke(cipher, new Object[] { aad });
            }
            return cipher.update(buffer, pos, length, outBuffer, outpos);
        }

        protected byte[] finishEncrypt(byte[] buffer, int offset, int length)
                throws Exception
        {
            if ((offset + length) > buffer.length)
            {
                throw new Exception(
                    "Offset and length combination goes beyond bounds of array.");
            }

            byte[] returnBytes = new byte[length];
            int    bytesRead   = updateCipher(buffer, offset, length,
                                       returnBytes, 0);

            AeadCipher2.this.associatedData = cipher.doFinal();
            cipher         = null;
            if ((AeadCipher2.this.associatedData.length - AeadCipher2.this.getTagLength() / 8)
                    != (length - bytesRead))
            {
                throw new Exception("Tag size invalid.");
            }

            // the final block holds the remaining ciphertext followed by the tag
            if (bytesRead < length)
            {
                System.arraycopy(AeadCipher2.this.associatedData, 0, returnBytes, bytesRead,
                                 length - bytesRead);
                AeadCipher2.this.associatedData =
                    StringUtils
                        .copyRange(AeadCipher2.this.associatedData, length - bytesRead,
                                                AeadCipher2.this.associatedData.length
                                                - (length - bytesRead));
            }

            return returnBytes;
        }

        @Override
        public int update(byte[] buffer, int offset, int length,
                          byte[] output, int outputOffset)
                throws Exception
        {
            return updateCipher(buffer, offset, length, output, outputOffset);
        }

        @Override
        public byte[] encrypt(byte[] buffer, int offset,
                              int length)
                throws Exception
        {
            return finishEncrypt(buffer, offset, length);
        }

        public byte[] getTag()
        {
            return AeadCipher2.this.associatedData;
        }
    }

}
