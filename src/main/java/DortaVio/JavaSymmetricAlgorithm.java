package DortaVio;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric algorithm of the Java platform (javax.crypto): "aes", or "3des" / "tripledes".
 * Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS; paddings: 1 none, 2 PKCS7, 3 zeros, 4 ANSI X.923, 5 ISO 10126
 * (3DES, and AES of a given provider: none, PKCS7 and ISO 10126).
 */
class JavaSymmetricAlgorithm extends BaseCipherParams
{
  private final boolean aes;
  private final String provider;

  /** The algorithm of the given JCA provider (null: the first that has it). */
  public JavaSymmetricAlgorithm(String name, String provider)
  {
    String n = name.toLowerCase();
    if (n.equals("aes"))
    {
      aes = true;
      keySize = 256;
      blockSize = 128;
      legalKeySizes = new CipherSpec[] { new CipherSpec(128, 256, 64) };
      legalIVSizes = new CipherSpec[] { new CipherSpec(128, 128, 0) };
    }
    else if (n.equals("3des") || n.equals("tripledes"))
    {
      aes = false;
      keySize = 192;
      blockSize = 64;
      legalKeySizes = new CipherSpec[] { new CipherSpec(128, 192, 64) };
      legalIVSizes = new CipherSpec[] { new CipherSpec(64, 64, 0) };
    }
    else
    {
      throw new CryptoException4("Could not create symmetric algorithm: \"" + name + "\" not supported.");
    }
    ivSize = blockSize;
    this.provider = provider;
  }

  @Override
  public void generateKey() throws CryptoException2
  {
    setKey(Base64Codec2.randomBytes(keySize / 8));
  }

  @Override
  public void generateIV() throws CryptoException2
  {
    setIv(Base64Codec2.randomBytes(blockSize / 8));
  }

  @Override
  public Cipher2 createCipher(byte[] key, byte[] iv) throws CryptoException2
  {
    return transform(key, iv, true);
  }

  @Override
  public Cipher2 createBlockStream(byte[] key, byte[] iv) throws CryptoException2
  {
    return transform(key, iv, false);
  }

  private Cipher2 transform(byte[] key, byte[] iv, boolean encrypt) throws CryptoException2
  {
    if (aes && provider == null)
      return new Aes256Encryptor(key, iv, cipherMode, paddingMode, blockSize, encrypt);
    String algorithm = aes ? "AES" : "DESede";
    String mode = cipherMode == 2 ? "ECB" : cipherMode == 3 ? "OFB" : cipherMode == 4 ? "CFB" : cipherMode == 5 ? "CTS" : "CBC";
    String padding = cipherMode != 1 && cipherMode != 2 ? "NoPadding"
        : paddingMode == 2 ? "PKCS5Padding" : paddingMode == 5 ? "ISO10126Padding" : "NoPadding";
    try
    {
      String transformation = algorithm + "/" + mode + "/" + padding;
      final Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
      SecretKeySpec spec = new SecretKeySpec(!aes && key.length == 16 ? concat(key, key, 8) : key, algorithm);
      int direction = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
      if (cipherMode == 2)
        cipher.init(direction, spec);
      else
        cipher.init(direction, spec, new IvParameterSpec(iv, 0, blockSize / 8));
      return new Cipher2()
      {
        public byte[] update(byte[] input, int offset, int length)
        {
          byte[] out = cipher.update(input, offset, length);
          return out == null ? new byte[0] : out;
        }

        public byte[] doFinal(byte[] input, int offset, int length) throws Exception
        {
          return cipher.doFinal(input, offset, length);
        }
      };
    }
    catch (Exception e)
    {
      throw new CryptoException2(e.getMessage());
    }
  }

  // a two-key 3DES key is K1 K2 K1
  private static byte[] concat(byte[] key, byte[] first, int count)
  {
    byte[] result = new byte[key.length + count];
    System.arraycopy(key, 0, result, 0, key.length);
    System.arraycopy(first, 0, result, key.length, count);
    return result;
  }
}
