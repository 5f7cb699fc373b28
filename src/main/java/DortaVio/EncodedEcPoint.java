package DortaVio;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

/**
 * The key of an elliptic curve: the NIST curves (0 P-256, 1 P-384, 2 P-521) as the point (x, y) and
 * the private value; the Edwards and Montgomery curves (3 Ed25519, 4 Ed448, 5 X25519, 6 X448) as raw
 * encoded keys.
 */
class EncodedEcPoint
{
  public int curve = 0;

  // NIST curves
  public byte[] x;
  public byte[] y;
  public byte[] privateValue;
  public byte[] point;

  // the private value when it is not in privateValue
  public byte[] fallbackValue;

  // Edwards and Montgomery curves: the raw public key, the raw private key and the public key derived from it
  public byte[] encoded;
  public byte[] secret;
  public byte[] publicKey;

  /** The curve name of a curve number. */
  public static String curveLabel(int curve)
  {
    switch (curve)
    {
      case 0:
        return "secp256r1";
      case 1:
        return "secp384r1";
      case 2:
        return "secp521r1";
      case 3:
        return "Ed25519";
      case 4:
        return "Ed448";
      case 5:
        return "X25519";
      case 6:
        return "X448";
      default:
        return "";
    }
  }

  /** Length in bytes of the numbers (or raw keys) of a curve. */
  public static int keyLength(int curve)
  {
    switch (curve)
    {
      case 0:
        return 32;
      case 1:
        return 48;
      case 2:
        return 66;
      case 4:
        return 57;
      case 6:
        return 56;
      default:
        return 32;
    }
  }

  /** Left-pads (or strips the leading zeros of) a big-endian number to the given length. */
  public static byte[] padToLength(byte[] value, int length)
  {
    byte[] result = new byte[length];
    int start = 0;
    while (value.length - start > length && value[start] == 0)
      start++;
    int count = Math.min(length, value.length - start);
    System.arraycopy(value, value.length - count, result, length - count, count);
    return result;
  }

  /** Sets the curve from the algorithm OID of an Edwards or Montgomery key. */
  public void setAlgorithm(String oid)
  {
    if (oid.equals("1.3.101.112"))
      curve = 3;
    else if (oid.equals("1.3.101.113"))
      curve = 4;
    else if (oid.equals("1.3.101.110"))
      curve = 5;
    else if (oid.equals("1.3.101.111"))
      curve = 6;
  }

  public boolean hasPrivateValue()
  {
    return privateValue != null && privateValue.length > 0;
  }

  /** Whether the public key is a point (x, y) of a NIST curve rather than a raw key. */
  public boolean usesPointEncoding()
  {
    return curve <= 2;
  }

  /** The point: 04 x y, or 02/03 x when compressed. */
  public byte[] getEncoded(boolean compressed)
  {
    int length = keyLength(curve);
    byte[] px = padToLength(x, length);
    if (compressed)
    {
      byte[] out = new byte[1 + length];
      out[0] = (byte) ((y[y.length - 1] & 1) == 0 ? 2 : 3);
      System.arraycopy(px, 0, out, 1, length);
      return out;
    }
    byte[] py = padToLength(y, length);
    byte[] out = new byte[1 + 2 * length];
    out[0] = 4;
    System.arraycopy(px, 0, out, 1, length);
    System.arraycopy(py, 0, out, 1 + length, length);
    return out;
  }

  /** Sets the point from its uncompressed encoding (04 x y). */
  public void setPoint(byte[] value)
  {
    point = value;
    if (value != null && value.length > 1 && value[0] == 4)
    {
      int length = (value.length - 1) / 2;
      x = new byte[length];
      y = new byte[length];
      System.arraycopy(value, 1, x, 0, length);
      System.arraycopy(value, 1 + length, y, 0, length);
    }
  }

  public int getEncodedLength()
  {
    if (usesPointEncoding())
      return x == null ? 0 : 1 + 2 * keyLength(curve);
    return encoded == null ? 0 : encoded.length;
  }

  /** Copies the curve and the public key of another key, and its private key when asked. */
  public void copyFrom(EncodedEcPoint other, boolean withPrivate)
  {
    curve = other.curve;
    x = other.x;
    y = other.y;
    point = other.point;
    encoded = other.encoded;
    publicKey = other.publicKey;
    if (withPrivate)
    {
      privateValue = other.privateValue;
      fallbackValue = other.fallbackValue;
      secret = other.secret;
    }
  }

  /**
   * Computes publicKey from the private key in secret (Ed25519, Ed448, X25519, X448): the platform's
   * key pair generator draws the private key from a random source, which here gives the secret
   * (EdDSA needs Java 15, X25519 and X448 Java 11).
   */
  public void derivePublicKey()
  {
    final byte[] seed = secret.clone();
    SecureRandom fixed = new SecureRandom()
    {
      public void nextBytes(byte[] bytes)
      {
        System.arraycopy(seed, 0, bytes, 0, Math.min(seed.length, bytes.length));
      }
    };
    KeyPair pair;
    try
    {
      KeyPairGenerator generator = KeyPairGenerator.getInstance(curveLabel(curve));
      generator.initialize(bitsOf(curve), fixed);
      pair = generator.generateKeyPair();
    }
    catch (Exception e)
    {
      throw new AsnException("Cannot derive the public key of the " + curveLabel(curve) + " key: " + e.getMessage());
    }
    byte[] spki = pair.getPublic().getEncoded();
    publicKey = new byte[keyLength(curve)];
    System.arraycopy(spki, spki.length - publicKey.length, publicKey, 0, publicKey.length);
  }

  private static int bitsOf(int curve)
  {
    switch (curve)
    {
      case 4:
      case 6:
        return 448;
      default:
        return 255;
    }
  }
}
