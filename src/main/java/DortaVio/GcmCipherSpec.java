/*
 * Sets fixed key, MAC and count parameters, and builds GcmEncryptor or GcmDecryptor engines from a
 * key and IV with those parameters. initKey and initMac fill the key and MAC key with bytes from
 * RandomSource, sized from the bit fields.
 */
package DortaVio;

public class GcmCipherSpec extends AeadSpecBase {
   public GcmCipherSpec() {
      this.keySizes = new GcmParamRange[]{new GcmParamRange(1, 448, 1)};
      this.macSizes = new GcmParamRange[]{new GcmParamRange(64, 64, 0)};
      this.macKeyBits = 64;
      this.macLength = 64;
      this.keyBits = 128;
      this.minCount = 1;
      this.maxCount = 1;
   }

   @Override
   public AeadEngine newEncryptor(byte[] key, byte[] iv) throws DigestAlgorithmException {
      return new GcmEncryptor(key, iv, this.minCount, this.maxCount, this.macLength);
   }

   @Override
   public AeadEngine newDecryptor(byte[] key, byte[] iv) throws DigestAlgorithmException {
      return new GcmDecryptor(key, iv, this.minCount, this.maxCount, this.macLength);
   }

   @Override
   public void initKey() throws DigestAlgorithmException {
      // keyBits of 128 divided by 8 gives a 16-byte random key, which is applied through the base
      // class's setKeyBytes.
      byte[] keyBytes = RandomSource.nextBytes(this.keyBits / 8);
      this.setKeyBytes(keyBytes);
   }

   @Override
   public void initMac() throws DigestAlgorithmException {
      // macKeyBits of 64 divided by 8 gives an 8-byte MAC key.
      byte[] macKey = RandomSource.nextBytes(this.macKeyBits / 8);
      this.setMacKeyBytes(macKey);
   }

   @Override
   public void setKeyBytes(byte[] keyBytes) throws DigestAlgorithmException {
      super.setKeyBytes(keyBytes);
   }
}
