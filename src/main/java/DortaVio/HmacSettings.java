package DortaVio;

/**
 * Settings for hashing and key derivation, delegating to an HmacCore.
 */
public class HmacSettings implements StatusNotifier {

  // Hash algorithm types.

  /** SHA-1 hash with the HMAC extension. */
  public static final int HMAC_SHA1 = 0;

  /** SHA-224 hash with the HMAC extension. */
  public static final int HMAC_SHA224 = 1;

  /** SHA-256 hash with the HMAC extension. */
  public static final int HMAC_SHA256 = 2;

  /** SHA-384 hash with the HMAC extension. */
  public static final int HMAC_SHA384 = 3;

  /** SHA-512 hash with the HMAC extension. */
  public static final int HMAC_SHA512 = 4;

  /** MD5 hash with the HMAC extension. */
  public static final int HMAC_MD5 = 5;

  /** RIPEMD-160 hash with the HMAC extension. */
  public static final int HMAC_RIPEMD160 = 6;

  /** The SHA-1 hash. */
  public static final int SHA1 = 7;

  /** The MD5 hash. */
  public static final int MD5 = 8;

  /** The MD2 hash. */
  public static final int MD2 = 9;

  // Key derivation types.

  /** PBKDF1. */
  public static final int PBKDF1 = 0;

  /** PBKDF2. */
  public static final int PBKDF2 = 1;

  /*************************************************************************
   * Private members.
   *************************************************************************/
  private HmacCore core = null;
  /**
   * May be null; notifyListener then does nothing.
   */
  private PageLoadListener listener = null;

  /*************************************************************************
   * Constructors.
   *************************************************************************/
  /**
   * Creates a new object of this class.
   */
  public HmacSettings() {
    // With no listener and no parent, this object acts as its own parent.
    this(null);
  }

  /**
   * @param listener The listener notified by notifyListener.
   */
  public HmacSettings(PageLoadListener listener) {
    this(listener, null);
  }

  /**
   * @param listener The listener notified by notifyListener.
   * @param parent The parent object; this object is used when null.
   */
  public HmacSettings(PageLoadListener listener, Object parent) {
    this.listener = listener;

    try {
      // When parent is null, this object is passed in its place.
      core = new HmacCore(this, (parent == null) ? this : parent);

      // The defaults below are applied while initializing is true, and the flag is cleared
      // afterwards. If a setter throws, the exception is dropped and the remaining defaults are
      // not applied.
      core.initializing = true;
      // Assign initial vals.
      core.setEnabled(false);
      // Defaults: HMAC-SHA1, 10000 iterations, salt size 1024, empty salt and password, no random
      // salt, PBKDF2.
      core.setHashAlgorithm(HmacSettings.HMAC_SHA1);
      core.setIterationCount(10000);
      core.setSaltSize(1024);
      core.setSalt(new byte[0]);
      core.setPasswordBytes(new byte[0]);
      core.setRandomSalt(false);
      core.setKeyDerivation(HmacSettings.PBKDF2);

    } catch (CipherException ex) {
    }
    core.initializing = false;
  }

  /*************************************************************************
   * Properties.
   *************************************************************************/
  /**
   * Sets the listener notified by notifyListener.
   */
  public void setListener(PageLoadListener listener) {
    this.listener = listener;
  }

  /**
   * Returns the hash algorithm type (one of the HMAC_*, SHA1, MD5 or MD2 constants).
   */
  public int getHashAlgorithmType() {
    // The hash type and the key derivation type share the same numbers (HMAC_SHA1 and PBKDF1 are
    // both 0), so a value from one set must not be passed as the other.
    return core.getHashAlgorithm();
  }

  /**
   * Returns the name of the hash algorithm: "HMACSHA1", "HMACSHA224",
   * "HMACSHA256", "HMACSHA384", "HMACSHA512", "HMACMD5", "HMACRIPEMD160",
   * "SHA1", "MD5" or "MD2".
   */
  public String getHashAlgorithmName() {
    try {
      int enumVal = getHashAlgorithmType();
      // Only 0 to 9 have names. Any other value held by the core is reported as an unchecked
      // CipherRuntimeException.
      switch (enumVal) {
        case HmacSettings.HMAC_SHA1:
          return "HMACSHA1";
        case HmacSettings.HMAC_SHA224:
          return "HMACSHA224";
        case HmacSettings.HMAC_SHA256:
          return "HMACSHA256";
        case HmacSettings.HMAC_SHA384:
          return "HMACSHA384";
        case HmacSettings.HMAC_SHA512:
          return "HMACSHA512";
        case HmacSettings.HMAC_MD5:
          return "HMACMD5";
        case HmacSettings.HMAC_RIPEMD160:
          return "HMACRIPEMD160";
        case HmacSettings.SHA1:
          return "SHA1";
        case HmacSettings.MD5:
          return "MD5";
        case HmacSettings.MD2:
          return "MD2";
        default:
          throw new CipherException("The Enum value '" + enumVal + "' is invalid.");
      }
    } catch (CipherException ex) {
      // CipherException is checked. It is rethrown unchecked so that property accessors need no
      // throws clause; the other wrappers below do the same.
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the hash algorithm type.
   */
  public void setHashAlgorithmType(int newVal) {

    try {
      core.setHashAlgorithm(newVal);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the hash algorithm by name (case-insensitive).
   */
  public void setHashAlgorithmName(String newVal) {

    try {
      // A null name is rejected, and so is any string that is not one of the names listed for
      // getHashAlgorithmName. The match ignores case, so "hmacsha256" selects HMAC_SHA256.
      if (newVal == null) {
        throw new CipherException("The Enum string value can't be null.");
      }
      if (newVal.equalsIgnoreCase("HMACSHA1")) {
        setHashAlgorithmType(HmacSettings.HMAC_SHA1);
      } else if (newVal.equalsIgnoreCase("HMACSHA224")) {
        setHashAlgorithmType(HmacSettings.HMAC_SHA224);
      } else if (newVal.equalsIgnoreCase("HMACSHA256")) {
        setHashAlgorithmType(HmacSettings.HMAC_SHA256);
      } else if (newVal.equalsIgnoreCase("HMACSHA384")) {
        setHashAlgorithmType(HmacSettings.HMAC_SHA384);
      } else if (newVal.equalsIgnoreCase("HMACSHA512")) {
        setHashAlgorithmType(HmacSettings.HMAC_SHA512);
      } else if (newVal.equalsIgnoreCase("HMACMD5")) {
        setHashAlgorithmType(HmacSettings.HMAC_MD5);
      } else if (newVal.equalsIgnoreCase("HMACRIPEMD160")) {
        setHashAlgorithmType(HmacSettings.HMAC_RIPEMD160);
      } else if (newVal.equalsIgnoreCase("SHA1")) {
        setHashAlgorithmType(HmacSettings.SHA1);
      } else if (newVal.equalsIgnoreCase("MD5")) {
        setHashAlgorithmType(HmacSettings.MD5);
      } else if (newVal.equalsIgnoreCase("MD2")) {
        setHashAlgorithmType(HmacSettings.MD2);
      } else {
        throw new CipherException("The Enum string value '" + newVal + "' is invalid.");
      }
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Returns the iteration count used for key derivation.
   */
  public int getIterationCount() {
    return core.getIterationCount();
  }

  /**
   * Sets the iteration count used for key derivation.
   */
  public void setIterationCount(int newVal) {

    try {
      core.setIterationCount(newVal);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Returns the password value held by the core.
   */
  public byte[] getPassword() {
    return core.getPassword();
  }

  /**
   * Returns the salt size.
   */
  public int getSaltSize() {
    return core.getSaltSize();
  }

  /**
   * Sets the salt size.
   */
  public void setSaltSize(int newVal) {

    try {
      core.setSaltSize(newVal);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Returns the salt bytes.
   */
  public byte[] getSalt() {
    return core.getSalt();
  }

  /**
   * Sets the salt to a copy of the given bytes.
   */
  public void setSalt(byte[] newValue) {
    try {
      // The array is cloned, so later changes to the caller's array do not reach the stored salt.
      // A null value is passed on to the core unchanged.
      core.setSalt((newValue != null) ? (byte[]) newValue.clone() : null);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the salt to a range of the given bytes.
   */
  public void setSaltRange(byte[] saltBytes, int start, int length) {
    try {
      // Only the bytes from start to start + length are stored. For example, start 2 and length 3
      // keep bytes 2, 3 and 4.
      core.setSalt(StringUtils.copyRange(saltBytes, start, length));
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the salt from a string, encoded with the core's encoding.
   */
  public void setSaltText(String saltVal) {

    try {
      // The core's current encoding turns the text into bytes, so the encoding must be set before
      // this call for it to take effect.
      core.setSalt(StringUtils.getBytes(saltVal, core.getEncoding()));
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Returns the password bytes.
   */
  public byte[] getPasswordBytes() {
    return core.getPasswordBytes();
  }

  /**
   * Sets the password to a copy of the given bytes.
   */
  public void setPassword(byte[] newValue) {

    try {
      // Cloned for the same reason as setSalt; null is passed through.
      core.setPasswordBytes((newValue != null) ? (byte[]) newValue.clone() : null);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the password to a range of the given bytes.
   */
  public void setPasswordRange(byte[] passwordBytes, int start, int length) {

    try {
      core.setPasswordBytes(StringUtils.copyRange(passwordBytes, start, length));
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the password from a string, encoded with the core's encoding.
   */
  public void setPasswordText(String password) {

    try {
      // Uses the core's current encoding, as setSaltText does.
      core.setPasswordBytes(StringUtils.getBytes(password, core.getEncoding()));
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Returns whether a random salt is used.
   */
  public boolean isRandomSalt() {
    return core.isRandomSalt();
  }

  /**
   * Sets whether a random salt is used.
   */
  public void setRandomSalt(boolean newVal) {

    try {
      core.setRandomSalt(newVal);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Returns the key derivation type (PBKDF1 or PBKDF2).
   */
  public int getKeyDerivationType() {
    return core.getKeyDerivation();
  }

  /**
   * Returns the key derivation name: "PBKDF1" or "PBKDF2".
   */
  public String getKeyDerivationName() {
    try {
      // Only PBKDF1 (0) and PBKDF2 (1) are valid; any other value becomes a
      // CipherRuntimeException.
      int enumVal = getKeyDerivationType();
      switch (enumVal) {
        case HmacSettings.PBKDF1:
          return "PBKDF1";
        case HmacSettings.PBKDF2:
          return "PBKDF2";
        default:
          throw new CipherException("The Enum value '" + enumVal + "' is invalid.");
      }
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the key derivation type.
   */
  public void setKeyDerivationType(int newVal) {

    try {
      core.setKeyDerivation(newVal);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Sets the key derivation by name (case-insensitive).
   */
  public void setKeyDerivationName(String newVal) {

    try {
      // Null and unknown names are rejected; the match ignores case.
      if (newVal == null) {
        throw new CipherException("The Enum string value can't be null.");
      }
      if (newVal.equalsIgnoreCase("PBKDF1")) {
        setKeyDerivationType(HmacSettings.PBKDF1);
      } else if (newVal.equalsIgnoreCase("PBKDF2")) {
        setKeyDerivationType(HmacSettings.PBKDF2);
      } else {
        throw new CipherException("The Enum string value '" + newVal + "' is invalid.");
      }
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /*************************************************************************
   * Public Methods
   *************************************************************************/
  /**
   * Hashes a string.
   *
   * @param plainText The plain text to hash.
   * @return The hash as returned by the core.
   */
  public String hashText(String plainText) {

    try {
      return core.hash(plainText);
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Derives the key.
   */
  public void deriveKey() {

    try {
      core.deriveKey();
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Derives the IV.
   */
  public void deriveIv() {

    try {
      core.deriveIv();
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /**
   * Releases the resources held by the core.
   */
  public void close() {
    try {
      // Does nothing when no core was created.
      if (core != null) core.dispose();
    } catch (CipherException ex) {
      throw new CipherRuntimeException(ex);
    }
  }

  /*************************************************************************
   * Events.
   *************************************************************************/
  /**
   * Passes a status code and description to the listener, if one is set.
   */
  public void notifyListener(int statusCode, String description) {
    // A status is dropped when no listener is set.
    if (listener != null) {
      listener.onLoad(statusCode, description);
    }
  }
}
