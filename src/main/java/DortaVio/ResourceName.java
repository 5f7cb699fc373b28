package DortaVio;

/**
 * A resource name consists of 3 parts: the local name, domain and the suffix.
 * This class parses the name into the corresponding parts.
 * The format of a resource has the following structure:
 * <br/><br/><code>
 * &lt;local-name&gt;@&lt;domain-name&gt;/&lt;suffix&gt;
 * </code>
 * </p>
 */
class ResourceName {
  /**
   * After parsing, every part is a string, empty when absent, provided the arguments were not
   * null.
   */
  String canonicalName = "";

  String fullPath = "";

  String baseName = "";

  String domain = "";

  String suffix = "";

  /**
   * Constructor for resource names without <code>domain</code>.
   *
   * @param name
   */
  ResourceName(String name) {
    this.parseParts(name, "", "");
  }

  /**
   * Constructor for resource names without <code>suffix</code>.
   *
   * @param name
   * @param domain
   */
  ResourceName(String name, String domain) {
    this.parseParts(name, domain, "");
  }

  /**
   * Constructor for resource names with all the parts.
   *
   * @param name
   * @param domain
   * @param suffix
   */
  ResourceName(String name, String domain, String suffix) {
    this.parseParts(name, domain, suffix);
  }

  /**
   * Resets all parts to empty strings.
   */
  public void clearParts() {
    this.suffix = "";

    this.domain = "";

    this.baseName = "";

    this.fullPath = "";

    this.canonicalName = "";
  }

  /**
   * Method that performs the parsing of the different parts of the resource name.
   *
   * @param name      Name of the resource. Must not be null.
   * @param domain    Domain name of the resource, used when <code>name</code> has none.
   * @param suffix    Suffix or extension of the resource, used when <code>name</code> has none.
   */
  public void parseParts(String name, String domain, String suffix) {
    // Parts from an earlier parse are cleared before the new one.
    this.clearParts();

    // The first '/' splits off the suffix, which may hold more slashes. For example, "a@b/c/d"
    // gives suffix "c/d", base "a" and domain "b".
    int idxSuffix = name.indexOf("/");

    if (idxSuffix >= 0) {
      this.suffix = name.substring(idxSuffix + 1);

      this.baseName = name.substring(0, idxSuffix);
    } else {
      // The suffix argument is used only when the name has none; it must not be null, because its
      // length is read below.
      this.suffix = suffix;

      this.baseName = name;
    }

    // '@' is searched only before the slash, and the first one wins; "x@y@z" gives base "x" and
    // domain "y@z".
    int idxDomain = this.baseName.indexOf("@");

    if (idxDomain >= 0) {
      this.domain = this.baseName.substring(idxDomain + 1);

      this.baseName = this.baseName.substring(0, idxDomain);
    } else {
      // The domain argument is used only when the name has none, and then must not be null.
      this.domain = domain;
    }

    // The canonical name is base@domain, or whichever part is non-empty; "alice" with no domain
    // stays "alice".
    if (this.baseName.length() == 0) {
      this.canonicalName = this.domain;
    } else if (this.domain.length() == 0) {
      this.canonicalName = this.baseName;
    } else {
      this.canonicalName = this.baseName + "@" + this.domain;
    }

    // fullPath is the canonical name plus "/suffix" when a suffix exists.
    if (this.suffix.length() == 0) {
      this.fullPath = this.canonicalName;
    } else {
      this.fullPath = this.canonicalName + "/" + this.suffix;
    }
  }

  /**
   * Returns <code>true</code> if <code>obj</code> is the same as the canonical version of the resource name (eg
   * &quot;local-name&quot;@domain-name).
   *
   * @param obj
   * @return <code>true</code> if <code>obj</code> is the same as the canonical version of the resource name.
   */
  @Override
  public boolean equals(Object obj) {
    // Equality uses only the canonical name, ignoring case and the suffix; a String is compared
    // the same way.
    if (obj instanceof ResourceName) {
      return this.canonicalName.equalsIgnoreCase(((ResourceName) obj).canonicalName);
    } else if (obj instanceof String) {
      return this.canonicalName.equalsIgnoreCase((String) obj);
    } else {
      return false;
    }
  }

  /**
   * @return Returns the hash code of this object.
   */
  @Override
  public int hashCode() {
    int h = 0;
    for (int i = 0; i < this.canonicalName.length(); i++) {
      // Folding each character through upper then lower case matches equalsIgnoreCase, so names
      // that compare equal hash alike.
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.canonicalName.charAt(i)));
    }
    return h;
  }
}
