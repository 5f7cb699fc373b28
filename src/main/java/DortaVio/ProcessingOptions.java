/*
 * Holds option settings as public mutable fields, with int bit masks tested by the has*Flag
 * methods and clone making a field-by-field copy. The single-bit constants are meant to be ORed
 * into flagsPrimary, flagsSecondary, flagsTertiary or deleteFlags and tested with the matching
 * method. clone copies the settings but leaves the result fields status, rowCount and message at
 * their defaults, so a copy never carries another run's outcome.
 */
package DortaVio;

/**
 * Container class for option flags and settings.
 */
public class ProcessingOptions 
{

	public static final int    BIT_ONE    = 0x01;
	public static final int    BIT_TWO    = 0x02;
	public static final int    BIT_FOUR   = 0x04;
	/**
	 * MODE values count upward rather than being single bits: MODE_THIRD (3) contains the bits of
	 * MODE_FIRST and MODE_SECOND, so hasSecondaryFlag(MODE_FIRST) is true when flagsSecondary is
	 * MODE_THIRD, and MODE_FIFTH (5) likewise contains MODE_FIRST and MODE_FOURTH.
	 */
	public static final int    MODE_NONE     = 0x00;
	public static final int    MODE_FIRST    = 0x01;
	public static final int    MODE_SECOND     = 0x02;
	public static final int    MODE_THIRD    = 0x03;
	public static final int    MODE_FOURTH   = 0x04;
	public static final int    MODE_FIFTH     = 0x05;
	public static final int OPTION_ONE = 0x01;
	public static final int OPTION_TWO = 0x02;
	public static final int OPTION_FOUR = 0x04;
	public static final int OPTION_EIGHT = 0x08;
	public static final int OPTION_SIXTEEN = 0x10;
	public static final int OPTION_THIRTYTWO = 0x20;
	public static final int    FLAG_ONE        = 0x01;
	public static final int    FLAG_TWO        = 0x02;
	public static final int    FLAG_FOUR       = 0x04;
	public static final int    DELETE_NONE    = 0;
	public static final int    DELETE_ONE = 1;
	public static final int    LEVEL_ONE     = 1;
	public static final int    LEVEL_TWO      = 2;
	public static final int    LEVEL_NONE     = 0;
	public static final int    LEVEL_DEFAULT   = 1;
	public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
	public static final String DATE_FORMAT     = "yyyy-MM-dd";
	public static final String TIME_FORMAT     = "HH:mm:ss.fff";
	public static final String skipDelete         = "SkipDelete";
	public static final String softDelete         = "SoftDelete";
	public static final String hardDelete         = "HardDelete";

	/**
	 * Defaults to 0x03, so hasPrimaryFlag(BIT_ONE) and hasPrimaryFlag(BIT_TWO) are true and
	 * hasPrimaryFlag(BIT_FOUR) is false.
	 */
	public int flagsPrimary = BIT_ONE | BIT_TWO;
	public int flagsSecondary = MODE_NONE;
	/**
	 * 58 is binary 111010, so by default hasTertiaryFlag is true for the bit values 2, 8, 16 and
	 * 32 and false for 1 and 4.
	 */
	public int flagsTertiary = 58;
	public boolean verbose = false;
	public int retryCount = 0;
	public int batchSize = 100;
	public int timeoutSeconds = -1;
	public int pollIntervalMs = 300;
	public String charsetName = null;
	public String localeName = null;
	public boolean trimWhitespace = false;
	public int maxErrors = -1;
	public boolean autoCommit = true;
	public int level = LEVEL_ONE;
	public boolean dryRun = false;
	public boolean skipHeader = true;
	public int rowLimit = -1;
	public int startRow = 1;
	public boolean strictMode = true;
	public String defaultValue = null;
	public int deleteFlags = DELETE_NONE;
	public boolean overwrite = false;
	public String prefix = null;
	public String suffix = null;
	public boolean compress = false;
	public String encryptionKey = null;
	public boolean append = false;
	public int nullMode = MODE_NONE;
	/** The outcome of a transfer: the time of the newest record written, the rows written, the last error. */
	public Object status = null;
	/**
	 * Not copied by clone, so a copy starts at 0.
	 */
	public int rowCount = 0;
	/**
	 * Not copied by clone, so a copy starts with null.
	 */
	public Exception message = null;

	/**
	 * True when any bit of the mask is set, so a multi-bit mask matches on partial overlap: with
	 * flagsPrimary 0x03, hasPrimaryFlag(0x06) is true because bit 0x02 is shared.
	 */
	public boolean hasPrimaryFlag(int f2) 
	{
		return (this.flagsPrimary & f2) > 0 ? true : false;
	}

	public boolean hasTertiaryFlag(int f2) 
	{
		return (this.flagsTertiary & f2) > 0 ? true : false;
	}

	public boolean hasSecondaryFlag(int f2) 
	{
		return (this.flagsSecondary & f2) > 0 ? true : false;
	}

	public boolean hasDeleteFlag(int f2) 
	{
		return (this.deleteFlags & f2) > 0 ? true : false;
	}

	/**
	 * Creates a copy of the options.
	 *
	 * @return A copy of the options as a new object
	 */
	@Override
	public ProcessingOptions clone() 
	{
		// The new instance starts from the field initializers, so status, rowCount and message
		// keep their defaults; String fields are shared by reference.
		ProcessingOptions copy = new ProcessingOptions();
		copy.flagsPrimary = this.flagsPrimary;
		copy.flagsSecondary = this.flagsSecondary;
		copy.flagsTertiary = this.flagsTertiary;
		copy.verbose = this.verbose;
		copy.retryCount = this.retryCount;
		copy.batchSize = this.batchSize;
		copy.timeoutSeconds = this.timeoutSeconds;
		copy.pollIntervalMs = this.pollIntervalMs;
		copy.charsetName = this.charsetName;
		copy.localeName = this.localeName;
		copy.trimWhitespace = this.trimWhitespace;
		copy.maxErrors = this.maxErrors;
		copy.autoCommit = this.autoCommit;
		copy.level = this.level;
		copy.dryRun = this.dryRun;
		copy.skipHeader = this.skipHeader;
		copy.rowLimit = this.rowLimit;
		copy.startRow = this.startRow;
		copy.strictMode = this.strictMode;
		copy.defaultValue = this.defaultValue;
		copy.deleteFlags = this.deleteFlags;
		copy.overwrite = this.overwrite;
		copy.prefix = this.prefix;
		copy.suffix = this.suffix;
		copy.compress = this.compress;
		copy.encryptionKey = this.encryptionKey;
		copy.append = this.append;
		copy.nullMode = this.nullMode;

		return copy;
	}
}
