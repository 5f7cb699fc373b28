/*
 * Symmetric cipher settings that allow only 128-bit blocks, 256-bit keys and 128-bit tags, plus a
 * factory for an encryptor and a decryptor. Each of these owns its own GcmEngine and passes the
 * work to it. The cipher's counter and ivInit values are copied into each engine when it is
 * created. Changing them afterwards does not affect encryptors or decryptors that already exist.
 */
package DortaVio;

public class AesGcmCipher2 extends TaggedSymmetricCipher {
    /**
     * Copied into each new engine through setIvInit. No shown code sets it to true.
     */
    private Boolean ivInit = false;
    /**
     * Passed as the starting counter to every engine this cipher creates.
     */
    private long counter = 0L;

    public AesGcmCipher2() {
        // Block and key sizes each have a single legal entry, so 128 and 256 bits are the only
        // sizes these lists accept.
        this.legalBlockSizes = new CipherSpec[]{new CipherSpec(128, 128, 0)};
        this.legalKeySizes = new CipherSpec[]{new CipherSpec(256, 256, 0)};
        // The tag entry allows only 128 bits; the third field here is 64, unlike the 0 used for
        // blocks and keys.
        this.legalTagSizes = new CipherSpec[]{new CipherSpec(128, 128, 64)};
        this.keySizeValue = 256;
        this.blockSizeValue = 128;
        this.feedbackSizeValue = 128;
        this.ivInit = Boolean.valueOf(false);

        try {
            // Any ResetException from setTagSize is dropped here, so the constructor never fails
            // on it.
            this.setTagSize(128);
        } catch (ResetException e) {
        }

    }

    @Override
    public void generateKey() throws ResetException {
        // 256 / 8 gives a 32-byte random key.
        byte[] key = TlsUtils.randomBytes(this.keySizeValue / 8);
        this.setKey(key);
    }

    @Override
    public void generateIV() throws ResetException {
        // A 12-byte (96-bit) IV, the nonce length GCM uses directly without hashing it first.
        byte[] iv = TlsUtils.randomBytes(12);
        this.setIV(iv);
    }

    @Override
    public TaggedCipher createDecryptor(byte[] key, byte[] iv, byte[] associatedData) throws ResetException {
        // The decryptor receives the configured tag size so its engine knows the tag length to
        // check. The encryptor instead always initialises its engine with 16.
        return new GcmDecryptor(key, iv, associatedData, this.getTagSize(), this.counter, this.ivInit.booleanValue());
    }

    @Override
    public TaggedCipher createEncryptor(byte[] key, byte[] iv, byte[] associatedData, byte[] pem) throws ResetException {
        // The extra pem bytes go only to the encryptor; the decryptor's engine gets null in that
        // position.
        return new GcmEncryptor(key, iv, associatedData, pem, this.counter, this.ivInit.booleanValue());
    }

    class GcmEncryptor extends BlockEncryptor implements TaggedCipher {
        private GcmEngine engine = new GcmEngine();

        GcmEncryptor(byte[] key, byte[] iv, byte[] associatedData, byte[] pem, long counter, boolean flag) throws ResetException {
            super(iv, 16, 16, 1, 1, 16);
            this.ROW_NONE = true;
            this.ROW_ONE = true;
            this.OPTION_65536 = true;

            try {
                // Tag length 16 bytes and a final false; the decryptor passes its tag size and
                // true in the same positions.
                this.engine.init(key, iv, associatedData, pem, 16, counter, false);
                this.engine.setIvInit(flag);
            } catch (Exception e) {
                // ResetException passes through unchanged; any other failure becomes an
                // IllegalStateException with the cause attached.
                if (e instanceof ResetException) throw (ResetException) e;
                throw new IllegalStateException("GCM encryptor initialisation failed", e);
            }

        }

        @Override
        public void reinitialize(byte[] key, byte[] iv, byte[] associatedData, int count) {
            this.engine.reinitialize(key, iv, associatedData, count);
        }

        @Override
        protected void finalizeOutput() throws Exception {
            // The engine finishes encryption from the base class's current NO_LIMIT value, and its
            // return value replaces that field.
            this.NO_LIMIT = this.engine.finishEncrypt(this.NO_LIMIT);
        }

        @Override
        public byte[] transformFinalBlock(byte[] input, int offset, int count) throws Exception {
            // The last piece of input skips the base class's block handling and goes straight to
            // the engine.
            return this.engine.transform(input, offset, count);
        }

        public byte[] getTag() {
            return this.engine.getTag();
        }
    }

    class GcmDecryptor extends BlockDecryptor implements TaggedCipher {
        private GcmEngine engine = new GcmEngine();

        GcmDecryptor(byte[] key, byte[] iv, byte[] associatedData, int tagSize, long counter, boolean flag) throws ResetException {
            super(iv, 16, 16, 1, 1, 16);
            this.ROW_NONE = true;
            this.ROW_ONE = true;
            this.OPTION_65536 = true;

            try {
                this.engine.init(key, iv, associatedData, null, tagSize, counter, true);
                this.engine.setIvInit(flag);
            } catch (Exception e) {
                if (e instanceof ResetException) throw (ResetException) e;
                throw new IllegalStateException("GCM decryptor initialisation failed", e);
            }

        }

        @Override
        public void reinitializeWithoutAad(byte[] key, byte[] iv, int count) {
            // Same as the encryptor's reinitialize, except the associated data is always null.
            this.engine.reinitialize(key, iv, null, count);
        }

        @Override
        protected void finalizeOutput() throws Exception {
            // Mirrors the encryptor, but calls finishDecrypt.
            this.NO_LIMIT = this.engine.finishDecrypt(this.NO_LIMIT);
        }

        @Override
        public byte[] transformFinalBlock(byte[] input, int offset, int count) throws Exception {
            return this.engine.transform(input, offset, count);
        }

        public byte[] getTag() {
            return this.engine.getTag();
        }
    }
}
