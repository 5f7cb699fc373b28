package DortaVio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;

/**
 * Helpers of the TLS and key code: random bytes, hash algorithms by name, signatures, and the
 * elliptic curve keys of the key exchange.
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

  /**
   * Generates a key pair on the curve (0 P-256, 1 P-384, 2 P-521; 3 or 5 X25519; 4 or 6 X448).
   */
  public static EncodedEcPoint generateKey(int curve) throws ResetException {
    EncodedEcPoint key = new EncodedEcPoint();
    key.curve = curve;
    try {
      if (curve <= 2) {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec(EncodedEcPoint.curveLabel(curve)), random);
        KeyPair pair = generator.generateKeyPair();
        int length = EncodedEcPoint.keyLength(curve);
        ECPublicKey publicKey = (ECPublicKey) pair.getPublic();
        key.privateValue = EncodedEcPoint.padToLength(((ECPrivateKey) pair.getPrivate()).getS().toByteArray(), length);
        key.x = EncodedEcPoint.padToLength(publicKey.getW().getAffineX().toByteArray(), length);
        key.y = EncodedEcPoint.padToLength(publicKey.getW().getAffineY().toByteArray(), length);
        key.point = key.getEncoded(false);
      } else {
        KeyPair pair = KeyPairGenerator.getInstance(xdhName(curve)).generateKeyPair();
        int length = xdhLength(curve);
        key.encoded = tail(pair.getPublic().getEncoded(), length);
        key.secret = tail(pair.getPrivate().getEncoded(), length);
      }
    } catch (Exception e) {
      throw new ResetException("Cannot generate the " + EncodedEcPoint.curveLabel(curve) + " key: " + e.getMessage());
    }
    return key;
  }

  /**
   * Computes the shared secret of the key exchange from the local private key and the peer's public key.
   */
  public static byte[] computeSecret(EncodedEcPoint local, EncodedEcPoint peer) throws ResetException {
    try {
      if (local.curve <= 2) {
        String label = EncodedEcPoint.curveLabel(local.curve);
        ECParameterSpec spec = EcCurves.getCurveSpec(local.curve);
        byte[] s = local.hasPrivateValue() ? local.privateValue : local.fallbackValue;
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(new EcPrivateParams(new BigInteger(1, s), new BigInteger(1, local.x), new BigInteger(1, local.y), spec, label));
        agreement.doPhase(new EcPublicParams(new BigInteger(1, peer.x), new BigInteger(1, peer.y), spec, label), true);
        return agreement.generateSecret();
      }
      String name = xdhName(local.curve);
      boolean x25519 = name.equals("X25519");
      byte[] privatePrefix = x25519 ? hex("302e020100300506032b656e04220420") : hex("3046020100300506032b656f043a0438");
      byte[] publicPrefix = x25519 ? hex("302a300506032b656e032100") : hex("3042300506032b656f033900");
      KeyFactory factory = KeyFactory.getInstance(name);
      KeyAgreement agreement = KeyAgreement.getInstance(name);
      agreement.init(factory.generatePrivate(new PKCS8EncodedKeySpec(concat(privatePrefix, local.secret))));
      agreement.doPhase(factory.generatePublic(new X509EncodedKeySpec(concat(publicPrefix, peer.encoded))), true);
      return agreement.generateSecret();
    } catch (Exception e) {
      throw new ResetException("Cannot compute the shared secret: " + e.getMessage());
    }
  }

  private static String xdhName(int curve) {
    return curve == 4 || curve == 6 ? "X448" : "X25519";
  }

  private static int xdhLength(int curve) {
    return curve == 4 || curve == 6 ? 56 : 32;
  }

  private static byte[] tail(byte[] data, int length) {
    byte[] result = new byte[length];
    System.arraycopy(data, data.length - length, result, 0, length);
    return result;
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] result = new byte[a.length + b.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  private static byte[] hex(String text) {
    byte[] result = new byte[text.length() / 2];
    for (int i = 0; i < result.length; i++) {
      result[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return result;
  }
  /** Creates a block cipher of the given name (rc2, 3des, des, aes); set its mode and padding, then init it. */
  public static PbeCipher createCipher(String name) {
    return new PbeCipher(name);
  }

  /** Sets the cipher mode: 1 ECB, 2 CBC, 3 OFB, 4 CFB. */
  public static void setMode(PbeCipher cipher, int mode) {
    cipher.mode = mode;
  }

  /** Sets the padding: 0 none, 1 PKCS#5. */
  public static void setPadding(PbeCipher cipher, int padding) {
    cipher.padding = padding;
  }

  /** Sets the effective key bits of RC2. */
  public static void setEffectiveKeyBits(PbeCipher cipher, int bits) {
    cipher.effectiveKeyBits = bits;
  }

  /** A javax.crypto block cipher that decrypts with the key and IV given to init. */
  static class PbeCipher {
    private final String algorithm;
    int mode = 2;
    int padding = 1;
    int effectiveKeyBits = 0;
    private javax.crypto.Cipher cipher;

    PbeCipher(String name) {
      String n = name.toLowerCase();
      if (n.equals("rc2")) {
        algorithm = "RC2";
      } else if (n.equals("3des") || n.equals("tripledes") || n.equals("desede")) {
        algorithm = "DESede";
      } else if (n.equals("des")) {
        algorithm = "DES";
      } else if (n.equals("aes")) {
        algorithm = "AES";
      } else {
        throw new IllegalArgumentException("Unsupported cipher: " + name);
      }
    }

    /** Prepares the cipher to decrypt with the given key and IV. */
    public PbeCipher init(byte[] key, byte[] iv) throws java.security.GeneralSecurityException {
      String m = mode == 1 ? "ECB" : mode == 3 ? "OFB" : mode == 4 ? "CFB" : "CBC";
      cipher = javax.crypto.Cipher.getInstance(algorithm + "/" + m + "/" + (padding == 1 ? "PKCS5Padding" : "NoPadding"));
      javax.crypto.spec.SecretKeySpec k = new javax.crypto.spec.SecretKeySpec(key, algorithm);
      if (mode == 1) {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, k);
      } else if (algorithm.equals("RC2") && effectiveKeyBits > 0) {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, k, new javax.crypto.spec.RC2ParameterSpec(effectiveKeyBits, iv));
      } else {
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, k, new javax.crypto.spec.IvParameterSpec(iv));
      }
      return this;
    }

    /** Decrypts the given bytes and the padding. */
    public byte[] doFinal(byte[] data, int offset, int length) throws java.security.GeneralSecurityException {
      return cipher.doFinal(data, offset, length);
    }
  }
}
