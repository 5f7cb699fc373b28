/*
 * Describes a cipher with one 128-bit key size, a 64-bit IV and feedback width, and mode and
 * padding codes of 1. Keys and IVs are generated as keyBits/8 and ivBits/8 random bytes, which is
 * 16 and 8 by default. Encryptors and decryptors receive the spec's mode, padding and feedback
 * width as they are at the time of the call.
 */
package DortaVio;

public class SymmetricCipherSpec extends CipherSpecBase {

   public SymmetricCipherSpec() {
      this.keySizes = new SizeRange[]{new SizeRange(128, 128, 0)};
      this.feedbackSizes = new SizeRange[]{new SizeRange(64, 2147483615, 32)};
      this.ivBits = 64;
      this.feedbackBits = 64;
      this.keyBits = 128;
      this.mode = 1;
      this.padding = 1;
   }

   @Override
   public void generateKey() throws TlsException {
      this.setKey(TlsUtils.randomBytes(this.keyBits / 8));
   }

   @Override
   public void generateIv() throws TlsException {
      this.setIv(TlsUtils.randomBytes(this.ivBits / 8));
   }

   @Override
   public CipherProcessor createEncryptor(byte[] key, byte[] iv) throws TlsException {
      return new CipherEncryptor(key, iv, this.mode, this.padding, this.feedbackBits);
   }

   @Override
   public CipherProcessor createDecryptor(byte[] key, byte[] iv) throws TlsException {
      return new CipherDecryptor(key, iv, this.mode, this.padding, this.feedbackBits);
   }
}
