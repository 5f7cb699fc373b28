/*
 * Configures a stream cipher with 512-bit blocks and IV, a 256-bit default key and 20 rounds, and
 * builds encryptors and decryptors from the current mode, padding, counter, rounds and variant.
 */
package DortaVio;

public class CipherSpec2 extends SymmetricCipher {

  protected long counter = 0;
  private int rounds = 0;
  private int variant = CipherVariants.DEFAULT_VARIANT;

  public CipherSpec2() {
    super();
    // The range runs from 128 to 256 in steps of 128, so only 128 and 256 are legal key sizes.
    legalKeySizes = new KeySizeRange[] {new KeySizeRange(128, 256, 128)};
    legalBlockSizes = new KeySizeRange[] {new KeySizeRange(512, 512, 0)};
    blockSize = 512;
    ivSize = 512;
    keySize = 256;
    rounds = 20;
    padding = 1;
  }

  @Override
  public void setSalt(byte[] value) {
    iv = (byte[]) value.clone();
  }

  @Override
  public void generateKey() throws ResetException {
    setKey(TlsUtils.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws ResetException {
    setSalt(TlsUtils.randomBytes(ivSize / 8));
  }

  @Override
  public CryptoTransform createEncryptor(byte[] kb, byte[] ivb) throws ResetException {
    return new StreamEncryptor(kb, ivb, mode, padding, counter, rounds, variant);
  }

  @Override
  public CryptoTransform createDecryptor(byte[] kb, byte[] ivb) throws ResetException {
    return new StreamDecryptor(kb, ivb, mode, padding, counter, rounds, variant);
  }
}
