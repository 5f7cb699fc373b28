package DortaVio;

/**
 * The major and minor version of a database server.
 */
public class ServerVersion implements Comparable<ServerVersion> {
	private final int major;
	private final int minor;

	public ServerVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	/** Whether the version is the given one or later. */
	public boolean isAtLeast(int major, int minor) {
		return this.major > major || (this.major == major && this.minor >= minor);
	}

	@Override
	public int compareTo(ServerVersion other) {
		return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
