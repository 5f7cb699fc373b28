package DortaVio;

/**
 * Maps a resource name or ID to a display name and an access path.
 *
 */
class ResourceLink {
  /** Name of the resource. */
  public String name;
  /** ID of the resource. */
  public String id;
  /** Prefix (path) of the resource, for paths or URLs. */
  public String basePath;
  /** The displayed name of the resource. */
  public String displayName;

  public ResourceLink() {
    this.name = "";
    this.id = "";
    this.basePath = "";
    this.displayName = "";
  }

  /**
   * The argument becomes both name and displayName, and id stays empty.
   */
  public ResourceLink(String id) {
    this.name = id;
    this.id = "";
    this.basePath = "";
    this.displayName = id;
  }

  public ResourceLink(String id, String name, String base, String displayName) {
    this.name = name;
    this.id = id;
    this.basePath = base;
    this.displayName = displayName;
  }

  /**
   * Create the full name by joining the name of the item with the base.
   */
  public String buildPath() {
    String name2 = this.name;
    // A slash is added only for a non-empty base without one. "docs" and "a" give "docs/a", and an
    // empty base gives just "a".
    if (this.basePath.length() > 0 && !this.basePath.endsWith("/")) {
      name2 = "/" + name2;
    }
    return this.basePath + name2;
  }

  /**
   * Matches against the display name, the name or the full path, ignoring case.
   */
  public boolean matchesName(String other) {
    // other must not be null; the last test calls a method on it.
    return (
      displayName.equalsIgnoreCase(other) ||
      name.equalsIgnoreCase(other) ||
      other.equalsIgnoreCase(buildPath())
    );
  }
}
