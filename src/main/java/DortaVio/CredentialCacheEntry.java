package DortaVio;

public class CredentialCacheEntry {
   private byte[] secret;
   private byte[] payload;
   /**
    * Set once at construction; the freshness and age checks compare against it.
    */
   private long createdAt;
   private String owner;
   
   public CredentialCacheEntry(byte[] secret, byte[] payload) {
      this.secret = secret;
      this.payload = payload;
      this.createdAt = System.currentTimeMillis();
   }
   
   public byte[] getSecret() {
      return secret;
   }
   
   public byte[] getPayload() {
      return payload;
   }
   
   /**
    * Sets the owner of this entry.
    */
   public void setOwner(String s) {
      owner = s;
   }
   
   /**
    * Indicates whether the given value matches the owner of this entry.
    * @param obj A unique identifier as a string.
    */
   public boolean isOwnedBy(String obj) {
      // A null argument never matches, even when no owner has been set.
      if (obj != null) {
         return obj.equals(owner);
      }
      
      return false;
   }
   
   public String getHashedSecret() {
      return encode(secret);
   }
   
   /*
    * An entry can be fresh for up to 10 hours before it expires.
    */
   public boolean isFresh() {
      // An entry without secret bytes is never fresh.
      if(secret == null || secret.length == 0)
      {
         return false;
      }
      
      long now = System.currentTimeMillis();
      // 1000*60*60*10 = 36,000,000 ms, which fits in an int.
      return now < (createdAt + (1000 * 60 * 60 * 10));
   }
   
   public boolean isOlderThan(CredentialCacheEntry other) {
      // Any entry counts as older than a missing one.
      if(other == null) return true;
      return createdAt < other.createdAt;
   }

   /**
    * Encodes a byte array as a string.
    * @param data The byte array to encode.
    */
   public static String encode(byte[] data)
   {
      // Returns the hex text of a digest of the data, not of the raw bytes.
      return StringUtils.toHex(DigestUtil.digest(data, true));
   }

   public boolean matchesSecret(byte[] s) {
      // Both s and secret must be non-null. A length mismatch returns early.
      if (s.length != secret.length) {
         return false;
      }

      for (int i = 0; i < s.length; i++) {
         if (s[i] != secret[i])
            return false;
      }
      return true;
   }
}
