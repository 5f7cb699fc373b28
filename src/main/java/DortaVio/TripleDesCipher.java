/*
 * Wraps the JCE Triple DES cipher in CBC mode with PKCS5 padding for byte arrays and streams. Each
 * method builds its own Cipher from the given key and IV, so calls share no state, and decryption
 * needs the same key and IV that were used to encrypt. encryptStream also passes the plaintext
 * through optional filters before encrypting it.
 */
package DortaVio;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
  public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
    // The key must be a valid DESede key and the IV must be 8 bytes, or init throws.
    SecretKeySpec threeDesKey = new SecretKeySpec(key, "DESede");
    Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, threeDesKey, new IvParameterSpec(iv));
    return cipher.doFinal(data);
  }

  public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
    SecretKeySpec threeDesKey = new SecretKeySpec(key, "DESede");
    Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, threeDesKey, new IvParameterSpec(iv));
    return cipher.doFinal(data);
  }

  /**
   * The filters array must be non-null; its null entries are skipped. Each filter is reset, then
   * given firstData and every chunk in turn, with the same array as source and destination, so any
   * bytes a filter writes there are the bytes that get encrypted.
   */
  public static void encryptStream(byte[] firstData, InputStream is, OutputStream os, byte[] key, byte[] iv, StreamFilter[] filters) throws Exception {
    SecretKeySpec threeDesKey = new SecretKeySpec(key, "DESede");
    Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, threeDesKey, new IvParameterSpec(iv));
    int blockSize = cipher.getBlockSize();

    for (int i = 0; i < filters.length; i++) {
      if (filters[i] != null) {
        filters[i].reset();
        filters[i].update(firstData, 0, firstData.length, firstData, 0);
      }
    }

    os.write(cipher.update(firstData));

    // A 1 MiB buffer; the loop ends when read returns 0 or -1.
    byte[] data = new byte[1048576];
    int len;
    while ((len = is.read(data)) > 0) {
      for (int i = 0; i < filters.length; i++) {
        if (filters[i] != null) {
          filters[i].update(data, 0, len, data, 0);
        }
      }
      os.write(cipher.update(data, 0, len));
    }

    for (int i = 0; i < filters.length; i++) {
      if (filters[i] != null) {
        filters[i].finish(data, 0, 0);
      }
    }

    // doFinal appends the PKCS5 padding, so 20 bytes of input become 24 bytes of ciphertext.
    os.write(cipher.doFinal());
  }

  public static void decryptStream(InputStream is, OutputStream os, byte[] key, byte[] iv) throws Exception {
    SecretKeySpec threeDesKey = new SecretKeySpec(key, "DESede");
    Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, threeDesKey, new IvParameterSpec(iv));

    byte[] data = new byte[1048576];
    int len;
    while ((len = is.read(data)) > 0) {
      os.write(cipher.update(data, 0, len));
    }

    // doFinal strips the padding and throws if it is invalid, which is what usually happens when
    // the key or IV is wrong.
    os.write(cipher.doFinal());
  }

  /**
   * Returns 8 for DESede, but the cipher is still initialised, so an invalid key or IV throws here
   * as well.
   */
  public static int getBlockSize(byte[] key, byte[] iv) throws Exception {
    SecretKeySpec threeDesKey = new SecretKeySpec(key, "DESede");
    Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, threeDesKey, new IvParameterSpec(iv));
    return cipher.getBlockSize();
  }
}
