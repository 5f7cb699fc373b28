package DortaVio;

public class SessionToken {
  
  private byte[] idBytes; // The token's id bytes.
  private byte[] secretBytes; // The token's secret bytes.
  private long createdAt; // System time marker for the moment we created this sessionToken.
  private String user; // The identity of the user which owns this sessionToken.
  /**
   * 10 h × 3,600,000 ms = 36,000,000 ms, counted from construction.
   */
  public static final long EXPIRY_MILLIS = 36000000; // Expire after 10 hours.

  public SessionToken(byte[] idBytes, byte[] secretBytes) {
    this.idBytes = idBytes;
    this.secretBytes = secretBytes;
    this.createdAt = System.currentTimeMillis();
  }

  public byte[] getIdBytes() {
    return idBytes;
  }

  public byte[] getSecretBytes() {
    return secretBytes;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public boolean isUser(String user) {
    // A null argument never matches, even when no user was set.
    if (user != null) {
      return user.equals(this.user);
    } else {
      return false;
    }
  }

  public String getIdText() {
    return encode(idBytes);
  }

  public boolean isValid() {
    // A null or empty id is never valid, whatever its age.
    return idBytes != null && idBytes.length != 0 && System.currentTimeMillis() < createdAt + EXPIRY_MILLIS;
  }

  public boolean isOlderThan(SessionToken other) {
    // Any token counts as older than a missing one.
    if (other == null) {
      return true;
    } else {
      return createdAt < other.createdAt;
    }
  }

  public static String encode(byte[] tokenBytes) {
    return StringUtils.toText(ByteEncoder.encode(tokenBytes, true));
  }

  /**
   * The argument must not be null. Arrays of different lengths never match.
   */
  public boolean matchesId(byte[] other) {
    if (other.length != idBytes.length) {
      return false; // They are of a different length.
    }
    for (int i=0; i<other.length; i++) {
      if (other[i] != idBytes[i]) {
        return false;
      }
    }
    return true; // All bytes match those in our idBytes.
  }
}
