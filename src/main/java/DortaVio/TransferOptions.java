package DortaVio;

/**
 * The options of a copy of rows into a cache or replication table: what the copy does (flags),
 * how rows are sent (batch size, transactions, retries), how tables and columns are matched and
 * created, and the temporary table used on the way.
 */
public class TransferOptions implements Cloneable {
	/** The kind of copy: 0 query, 1 schema only, 2 rows, 3 query of a relation, 4 deleted rows. */
	public int flagsPrimary;
	/** 1 keep the results, 2 use indexes, 4 lock the table. */
	public int flagsSecondary;
	/** 1 drop and recreate the table, 2 and 8 keep columns, 16 and 32 remote options. */
	public int flagsTertiary;
	/** 0 no retries, 1 retry, 2 retry with back-off. */
	public int retryCount;
	/** Whether names are matched case-sensitively. */
	public boolean verbose;
	public int batchSize = 1000;
	public int timeoutSeconds = -1;
	public int pollIntervalMs;
	public String charsetName;
	public boolean trimWhitespace = true;
	public int maxErrors;
	public boolean autoCommit = true;
	public int sortMode;
	public int rowLimit = -1;
	/** The factor applied to column sizes when columns are created or widened. */
	public int startRow = 1;
	/** Whether a transfer mode that the database lacks is an error. */
	public boolean strictMode;
	/** The name of the temporary table. */
	public String defaultValue;
	/** Whether existing columns are changed to the type of the source. */
	public boolean overwrite;
	public String prefix;
	public String suffix;
	public boolean compress;
	public String encryptionKey;
	/** Whether the header of a bulk operation is skipped (the database lacks the bulk keyword). */
	public boolean skipHeader;
	/** Non-zero: the table is backed up before it is altered. */
	public int backup;
	/** Non-zero: the backup is kept after the transfer. */
	public int backupFlags;
	/** How null and missing values are written (a mode of the synchronizer). */
	public int nullMode;
	/** How source columns are matched with target columns (0 by name, 1 ignoring case). */
	public int matchMode;
	/** 0 none, 1 schema only, 2 rows, 3 rows and deletes. */
	public int transferAction = 2;
	/** When true, the structures used by the transfer are left in place. */
	public boolean dryRun;

	public boolean hasPrimaryFlag(int flag) {
		return (flagsPrimary & flag) != 0;
	}

	public boolean hasSecondaryFlag(int flag) {
		return (flagsSecondary & flag) != 0;
	}

	public boolean hasTertiaryFlag(int flag) {
		return (flagsTertiary & flag) != 0;
	}

	@Override
	public TransferOptions clone() {
		try {
			return (TransferOptions) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
