package DortaVio;

import java.security.SecureRandom;

/**
 * Helpers of the TLS and key code: random bytes, hash algorithms by name, signatures.
 */
class TlsUtils {

  private static final SecureRandom random = new SecureRandom();

  /** Returns the given number of random bytes. */
  public static byte[] randomBytes(int count) {
    byte[] bytes = new byte[count];
    random.nextBytes(bytes);
    return bytes;
  }

  /** The java.security name of a hash algorithm name such as SHA1 or SHA256. */
  static String jdkDigestName(String name) {
    String n = name.toUpperCase();
    if (n.equals("SHA1") || n.equals("SHA")) {
      return "SHA-1";
    }
    if (n.startsWith("SHA") && !n.startsWith("SHA-") && !n.startsWith("SHA3")) {
      return "SHA-" + n.substring(3);
    }
    return n;
  }

  public static HashAlgorithm getDigest(String name) throws ResetException {
    return HashAlgorithm.getInstance(name);
  }

  public static HashAlgorithm createDigest(String name) throws ResetException {
    return HashAlgorithm.getInstance(name);
  }

  /** The hash computed by the last final block of the algorithm. */
  public static byte[] finish(HashAlgorithm hash) {
    return hash.getDigestValue();
  }

  public static byte[] computeDigest(HashAlgorithm hash) {
    return hash.getDigestValue();
  }

  public static byte[] digestValue(HashAlgorithm hash) {
    return hash.getDigestValue();
  }

  /** Size of the hash in bits. */
  public static int digestLength(HashAlgorithm hash) {
    return hash.getDigestLength();
  }

  /** Size in bits of the hash of the given name. */
  public static int digestLength(String name) {
    String n = jdkDigestName(name);
    if (n.equals("MD5") || n.equals("MD2")) {
      return 128;
    }
    if (n.equals("SHA-1") || n.equals("RIPEMD160")) {
      return 160;
    }
    if (n.endsWith("224")) {
      return 224;
    }
    if (n.endsWith("256")) {
      return 256;
    }
    if (n.endsWith("384")) {
      return 384;
    }
    if (n.endsWith("512")) {
      return 512;
    }
    try {
      return java.security.MessageDigest.getInstance(n).getDigestLength() * 8;
    } catch (Exception e) {
      throw new IllegalArgumentException("Hash algorithm " + name + " is not supported.");
    }
  }

  /** Decodes a signature given in Base64. */
  public static byte[] decodeSignature(byte[] base64) {
    return java.util.Base64.getMimeDecoder().decode(base64);
  }
}
