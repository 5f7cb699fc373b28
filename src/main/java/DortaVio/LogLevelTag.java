package DortaVio;

/**
 * A tag of log messages: the verbosity they are written at and the feature they are about.
 */
public class LogLevelTag {
	private final int level;
	private final String name;

	public LogLevelTag(int level, String name) {
		this.level = level;
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
