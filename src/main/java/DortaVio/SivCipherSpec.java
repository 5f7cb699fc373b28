/*
 * Sets fixed key, MAC and count parameters, and builds SivEncryptor or SivDecryptor engines from a
 * key and IV with those parameters. initKey and initMac generate the key and MAC key through
 * Base64Codec.randomBytes, sized from the bit fields.
 */
package DortaVio;

public class SivCipherSpec extends CipherSpecBase {
   public SivCipherSpec() {
      this.keySizes = new CipherSpec[]{new CipherSpec(1, 448, 1)};
      this.macSizes = new CipherSpec[]{new CipherSpec(64, 64, 0)};
      this.macKeyBits = 64;
      this.macLength = 64;
      this.keyBits = 128;
      this.minCount = 1;
      this.maxCount = 1;
   }

   @Override
   public Cipher2 newEncryptor(byte[] key, byte[] iv) throws CryptoException4 {
      return new SivEncryptor(key, iv, this.minCount, this.maxCount, this.macLength);
   }

   @Override
   public Cipher2 newDecryptor(byte[] key, byte[] iv) throws CryptoException4 {
      return new SivDecryptor(key, iv, this.minCount, this.maxCount, this.macLength);
   }

   @Override
   public void initKey() throws CryptoException4 {
      // 128 key bits divided by 8 gives 16 random bytes, which are stored through the base class's
      // setKeyBytes.
      byte[] keyBytes = Base64Codec.randomBytes(this.keyBits / 8);
      this.setKeyBytes(keyBytes);
   }

   @Override
   public void initMac() throws CryptoException4 {
      // 64 MAC key bits divided by 8 gives 8 random bytes.
      byte[] macKey = Base64Codec.randomBytes(this.macKeyBits / 8);
      this.setMacKeyBytes(macKey);
   }

   @Override
   public void setKeyBytes(byte[] keyBytes) throws CryptoException4 {
      super.setKeyBytes(keyBytes);
   }
}
