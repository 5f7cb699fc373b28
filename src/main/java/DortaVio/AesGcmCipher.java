/*
 * Builds authenticated GCM ciphers: buildCipher and buildAadCipher check the runtime version, wrap
 * the raw key in a SecretKeySpec and hand it to an inner encrypter or decrypter. Each inner object
 * creates its JCE Cipher lazily on the first update, feeding the nonce, the tag length and the
 * associated data. It sets the Cipher back to null after finishing, so the next message rebuilds
 * it. The tag field lives on the outer instance, and the tag length is set through the outer
 * setter, so every encrypter and decrypter made from one AesGcmCipher shares both values. The
 * encrypter writes the tag when it finishes; the decrypter reads it.
 */
package DortaVio;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** AEAD cipher with Galois/Counter Mode (GCM) authentication. */
class AesGcmCipher extends AeadBase {

    /** Throws if the running Java version is 6 or older. */
    public static void checkJavaVersion() throws CryptoException2 {
        // Parses the major version from java.version. "1.8.0_292" loses its "1." prefix to become
        // "8.0_292" and is cut at the first '.', giving 8. "11-ea" has no '.', so it is cut at
        // '-', giving 11, and "17" is used whole. Only a result of 6 or less throws. A version
        // text that does not start with digits makes parseInt throw NumberFormatException instead.
        int verMajor = 0;
        String version = System.getProperty("java.version");
        if (version.startsWith("1.")) version = StringUtils.substring(version, 2);

        int pos1 = version.indexOf('.');
        int pos2 = version.indexOf('-');
        int len = (pos1 > -1) ? pos1 : ((pos2 > -1) ? pos2 : version.length());
        String verPart = version.substring(0, len);
        if (Integer.parseInt(verPart) <= 6) throw new CryptoException2("AEAD cipher only support after Java SE 7.");
    }

    private String algorithm;
    private String provider;
    /** The tag the encryptor computed, or the tag the decryptor checks. */
    private byte[] tag = new byte[0];
    
	/** Create a AesGcmCipher instance. */
    public AesGcmCipher(String algorithm, String provider) {
        // Allows keys of 128 to 256 bits and nonces of 96 to 128 bits, each in 8-bit steps; with
        // keySize 256, generateKey yields 32 bytes.
        legalKeySizes = new CipherSpec[] { new CipherSpec(128, 256, 8) };
        keySpecs = new CipherSpec[] { new CipherSpec(96, 128, 8) };

        keySize = 256;
        blockSize = 128;
        paddingMode = 128;

        this.algorithm = algorithm;
        this.provider = provider;
        
        // Sets a default tag length of 96 bits; if the setter rejects it, the exception is
        // swallowed and the base class keeps its own tag length.
        try {
        	this.setTagLength(96);	// default tag size.	
        } catch (CryptoException2 exCrypto) { }
    }

    @Override
    public void generateKey() throws CryptoException2 { this.setKey(Base64Codec2.randomBytes(keySize / 8)); }

    /**
     * Always makes a 12-byte nonce, whatever the keySpecs range allows.
     */
    @Override
    public void generateIV() throws CryptoException2 { this.setIv(Base64Codec2.randomBytes(12)); }

    @Override
    public Cipher2 createCipher(byte[] key, byte[] iv) throws CryptoException2 { return initCipherWith(key, iv); }

    @Override
    public Cipher2 createBlockStream(byte[] key, byte[] iv) throws CryptoException2 { return initAadCipherWith(key, iv); }

    /**
     * Only the exact names "aesgcm" and "aes-gcm" get an AES key spec; equals is case-sensitive,
     * so "AES-GCM" or any other name gets a spec labelled CHACHA.
     */
    @Override
    public AeadCipher3 buildCipher(byte[] key, byte[] iv, byte[] aad) throws CryptoException2 {
        AesGcmCipher.checkJavaVersion();

        SecretKeySpec spec = null;
		if(algorithm.equals("aesgcm") 
    			|| algorithm.equals("aes-gcm")){
			spec = new SecretKeySpec(key, "AES");
		}else{
			spec = new SecretKeySpec(key, "CHACHA");
		}
        return new GcmEncrypter(spec, iv, aad, getTagLength(), paddingMode, provider);
    }

    @Override
    public AeadCipher3 buildAadCipher(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException2 {
        AesGcmCipher.checkJavaVersion();

        SecretKeySpec spec = null;
		if(algorithm.equals("aesgcm") 
    			|| algorithm.equals("aes-gcm")){
			spec = new SecretKeySpec(key, "AES");
		}else{
			spec = new SecretKeySpec(key, "CHACHA");
		}
        // The decrypter's constructor stores the supplied tag on the outer instance, overwriting
        // any tag that an earlier encrypter left there.
        return new GcmDecrypter(spec, iv, aad, tag, getTagLength(), paddingMode, provider);
    }

    class GcmEncrypter implements AeadCipher3 {

        private byte[] iv = null;
        private byte[] aad = null;
        private SecretKey key = null;
        private Cipher cipher;
        private String provider;

        /**
         * Setting the tag length here changes it for the whole outer instance; the Cipher stays
         * null until the first gcmUpdate.
         */
        protected GcmEncrypter(SecretKey key, byte[] iv, byte[] aad, int tagsize, int paddingMode, String provider) {
            this.key = key;
            this.iv = iv;
            this.aad = aad;
            this.provider = provider;
            
            try {
            	AesGcmCipher.this.setTagLength(tagsize);
            } catch (CryptoException2 exCrypto) { }

            cipher = null;
        }

        /**
         * The new nonce, AAD and tag length only take effect when gcmUpdate next creates a Cipher,
         * which happens once finishEncrypt has set cipher back to null.
         */
        public void reinit(byte[] nonce, byte[] aad, int length) {
            this.iv = nonce;
            this.aad = aad;

        	try {
        		AesGcmCipher.this.setTagLength(length);
        	} catch (CryptoException2 exCrypto) { }
		}

        protected void processFips() throws Exception  { throw new CryptoException2("Fips should not call encrypt."); }

        protected int gcmUpdate(byte[] input, int start, int count, byte[] output, int offset) throws Exception {
            // On the first call for a message, GCMParameterSpec and Cipher.updateAAD are looked up
            // by reflection, so the class does not name these Java 7 types directly. AAD must
            // reach the cipher before any data, which is why it is fed right after init. A null
            // provider uses the default provider lookup.
            if (cipher == null) {	
            	if(provider == null){
            		cipher = Cipher.getInstance("AES/GCM/NoPadding");	
            	}else{
            		cipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
            	}
            	
                Class<?> clsSpec = Class.forName("javax.crypto.spec.GCMParameterSpec");
                Constructor<?> cons = clsSpec.getConstructor(new Class<?>[] {int.class, byte[].class});
                Object spec = cons.newInstance(new Object[] { Integer.valueOf(AesGcmCipher.this.getTagLength()), iv });
                cipher.init(Cipher.ENCRYPT_MODE, key, (AlgorithmParameterSpec) spec);

                Method mdAad = Cipher.class.getMethod("updateAAD", new Class<?>[] { byte[].class });
                mdAad.invoke(cipher, new Object[] { aad });
            }

            return cipher.update(input, start, count, output, offset);
        }

        /** Transforms the bytes; returns the output that is ready (the cipher holds back up to a block). */
        protected byte[] gcmUpdate(byte[] input, int start, int count) throws Exception {
            // Leaves room for count plus 16 bytes, because the cipher may release a block it held
            // back from an earlier call; the result is trimmed to the n bytes actually written.
            byte[] output = new byte[count + 16];
            int n = gcmUpdate(input, start, count, output, 0);
            return n == output.length ? output : StringUtils.copyRange(output, 0, n);
        }

        protected byte[] finishEncrypt(byte[] input, int start, int count) throws Exception {
            if (start + count > input.length) 
                throw new Exception("Offset and length combination goes beyond bounds of array.");

            // doFinal returns any held-back ciphertext followed by the tag. Example with a 96-bit
            // tag: count is 20, update writes 16 bytes and doFinal returns 16 bytes. Since 16 - 12
            // equals 20 - 16, 4 bytes complete the output and the last 12 become the tag. Any
            // other split throws.
            byte[] output = new byte[count];
            int n = gcmUpdate(input, start, count, output, 0);
            AesGcmCipher.this.tag = cipher.doFinal();
            // Clearing the cipher makes the next gcmUpdate re-initialise it with the current
            // nonce, tag length and AAD.
            cipher = null;

            if (AesGcmCipher.this.tag.length - AesGcmCipher.this.getTagLength() / 8 != count - n) throw new Exception("Tag size invalid.");
            if (n < count) {
                System.arraycopy(AesGcmCipher.this.tag, 0, output, n, count - n);
                AesGcmCipher.this.tag = StringUtils.copyRange(AesGcmCipher.this.tag, count - n, AesGcmCipher.this.tag.length - (count - n));
            }

            return output;
        }

		public int update(byte[] input, int start, int count, byte[] output, int offset) throws Exception {
			return gcmUpdate(input, start, count, output, offset);
		}

		@Override
		public byte[] update(byte[] input, int start, int count) throws Exception {
			return gcmUpdate(input, start, count);
		}

		@Override
		public byte[] doFinal(byte[] input, int start, int count) throws Exception {
			return finishEncrypt(input, start, count);
		}

        public byte[] getTag() { return AesGcmCipher.this.tag; }

        public void setTag(byte[] tag) {  }
    }

    class GcmDecrypter implements AeadCipher3 {
        private byte[] iv = null;
        private byte[] aad = null;
        private SecretKey key = null;
        private Cipher cipher;
        private String provider;

        protected GcmDecrypter(SecretKey key, byte[] iv, byte[] aad, byte[] tag, int tagsize, int paddingMode, String provider) {
            this.key = key;
            this.iv = iv;
            this.aad = aad;
            
            AesGcmCipher.this.tag = tag;
            this.provider = provider;
            
            try {
            	AesGcmCipher.this.setTagLength(tagsize);
            } catch (CryptoException2 exCrypto) { }

            cipher = null;
        }

        public void reinit(byte[] nonce, byte[] aad, byte[] tag, int length) {
            this.iv = nonce;
            this.aad = aad;
            AesGcmCipher.this.tag = tag;

        	try {
        		AesGcmCipher.this.setTagLength(length);
        	} catch (CryptoException2 exCrypto) { }
		}
        
        protected void processFips() throws Exception { throw new CryptoException2("Fips should not call decrypt."); }

        protected int gcmUpdate(byte[] input, int start, int count, byte[] output, int offset) throws Exception {
            if (cipher == null) {
            	if(provider == null){
            		cipher = Cipher.getInstance("AES/GCM/NoPadding");	
            	}else{
            		cipher = Cipher.getInstance("AES/GCM/NoPadding", provider);
            	}            	
                Class<?> clsSpec = Class.forName("javax.crypto.spec.GCMParameterSpec");
                Constructor<?> cons = clsSpec.getConstructor(new Class<?>[] {int.class, byte[].class});
                Object spec = cons.newInstance(new Object[] { Integer.valueOf(AesGcmCipher.this.getTagLength()), iv });
                cipher.init(Cipher.DECRYPT_MODE, key, (AlgorithmParameterSpec) spec);

                Method mdAad = Cipher.class.getMethod("updateAAD", new Class<?>[] { byte[].class });
                mdAad.invoke(cipher, new Object[] { aad });
            }

            return cipher.update(input, start, count, output, offset);
        }

        /** Transforms the bytes; returns the output that is ready (the cipher holds back up to a block). */
        protected byte[] gcmUpdate(byte[] input, int start, int count) throws Exception {
            byte[] output = new byte[count + 16];
            int n = gcmUpdate(input, start, count, output, 0);
            return n == output.length ? output : StringUtils.copyRange(output, 0, n);
        }

        protected byte[] finishDecrypt(byte[] input, int start, int count) throws Exception {
            if (start + count > input.length) 
                throw new Exception("Offset and length combination goes beyond bounds of array.");
            // A missing tag is accepted only when the tag length is 0. Otherwise the tag's byte
            // length must equal the tag length in bits divided by 8, for example 12 bytes for 96
            // bits.
            if (AesGcmCipher.this.tag.length <= 0 && AesGcmCipher.this.getTagLength() != 0) 
                throw new CipherStateException("Tag must be specified.");

            String sReason = "Failed to decrypt: invalid cipher/tag.";
            if (AesGcmCipher.this.getTagLength() / 8 != AesGcmCipher.this.tag.length) 
                throw new CipherStateException(2001, sReason);

            byte[] output = new byte[count];
            int n = gcmUpdate(input, start, count, output, 0);

            // The tag is passed as the last input so that the cipher verifies it; on a mismatch
            // doFinal throws AEADBadTagException and no plaintext is returned.
            byte[] rest = cipher.doFinal(AesGcmCipher.this.tag);
            cipher = null;

            // Providers may hold back all ciphertext until the tag is verified, so update can
            // write nothing and doFinal then returns the whole plaintext; otherwise the two parts
            // are joined.
            if (n == 0) return rest;

            byte[] clear = new byte[n + rest.length];
            System.arraycopy(output, 0, clear, 0, n);
            System.arraycopy(rest, 0, clear, n, rest.length);
            return clear;
        }

		@Override
		public byte[] doFinal(byte[] input, int start, int count) throws Exception {
			return finishDecrypt(input, start, count);
		}

		public int update(byte[] input, int start, int count, byte[] output, int offset) throws Exception {
			return gcmUpdate(input, start, count, output, offset);
		}

		@Override
		public byte[] update(byte[] input, int start, int count) throws Exception {
			return gcmUpdate(input, start, count);
		}

        public byte[] getTag() { return AesGcmCipher.this.tag; }

        /**
         * Replaces the shared tag that the next finishDecrypt checks.
         */
        public void setTag(byte[] tag) {  AesGcmCipher.this.tag = tag; }
    }
}
