package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The options of a CACHE or REPLICATE statement: how the cache table is created and changed,
 * how rows are sent, the window of dates replicated and how deleted rows are handled. They come
 * from the preferred options of the driver, the connection string and the statement's WITH
 * options, each overriding the one before.
 */
public class Context2 implements Cloneable {
	/** The prefix of the cache tables of REPLICATE ALL. */
	public String S;
	public boolean alterSchema;
	public boolean dropTable;
	public boolean truncateTable;
	public boolean skipIndexes;
	public boolean noPrimaryKey;
	public boolean upperCase;
	public boolean lowerCase;
	public boolean continueOnError;
	public boolean skipDeleted;
	public boolean ignoreDeleteErrors;
	public boolean disableIntervals;
	public boolean mergeAlways;
	public boolean noStatusTable;
	public boolean queryStatus;
	public boolean keepWhitespace;
	public boolean sortAscending = true;
	public boolean compress;
	/** SkipDelete, or how deleted rows are written. */
	public String deleteOption;
	/** Errors that are ignored (DATA_TRUNCATE). */
	public String[] errorOptions;
	public String startDate;
	public String endDate;
	public String tempTableName;
	public String prefix;
	public String suffix;
	public int batchSize = 1000;
	public int maxErrors;
	public int pollInterval;
	public int timeout = -1;
	public int rowLimit = -1;
	/** The factor of the sizes of text columns (bytes per character). */
	public int startRow = 1;
	/** The length of a replication window. */
	public int interval = 180;
	/** The unit of the interval: days, weeks, months or years. */
	public String intervalUnit = "days";

	public Context2() {
	}

	/**
	 * Options from a connection string and from the options of a statement, over defaults.
	 * @param connectionString name=value pairs separated by semicolons (may be empty)
	 * @param options the options of the statement by lower-case name, or null
	 * @param defaults the options the others override, or null
	 */
	public static Context2 create(String connectionString, Hashtable<String, String> options, Context2 defaults) {
		Context2 result = defaults == null ? new Context2() : defaults.clone();
		if (!StringUtils.isNullOrEmpty(connectionString)) {
			Hashtable<String, String> fromConnection = new Hashtable<String, String>();
			parse(connectionString, fromConnection);
			result.apply(fromConnection);
		}
		if (options != null) {
			result.apply(options);
		}
		return result;
	}

	/**
	 * Reads name=value pairs separated by semicolons (or commas) into a table by lower-case name.
	 */
	public static void parse(String text, Hashtable<String, String> parsed) {
		for (String pair : StringUtils.split(text.replace(',', ';'), true, ';')) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1).trim();
				if (value.length() >= 2 && (value.charAt(0) == '\'' || value.charAt(0) == '"')
						&& value.charAt(value.length() - 1) == value.charAt(0)) {
					value = value.substring(1, value.length() - 1);
				}
				parsed.put(pair.substring(0, eq).trim().toLowerCase(), value);
			}
		}
	}

	private void apply(Hashtable<String, String> options) {
		for (Enumeration<String> e = options.keys(); e.hasMoreElements();) {
			String key = e.nextElement();
			String value = options.get(key);
			String k = key.toLowerCase();
			if (k.equals("prefix")) {
				S = value;
			} else if (k.equals("alterschema")) {
				alterSchema = StringUtils.toBoolean(value, alterSchema);
			} else if (k.equals("droptable")) {
				dropTable = StringUtils.toBoolean(value, dropTable);
			} else if (k.equals("truncatetable") || k.equals("truncatetabledata")) {
				truncateTable = StringUtils.toBoolean(value, truncateTable);
			} else if (k.equals("skipindexes")) {
				skipIndexes = StringUtils.toBoolean(value, skipIndexes);
			} else if (k.equals("noprimarykey")) {
				noPrimaryKey = StringUtils.toBoolean(value, noPrimaryKey);
			} else if (k.equals("useuppercase")) {
				upperCase = StringUtils.toBoolean(value, upperCase);
			} else if (k.equals("uselowercase")) {
				lowerCase = StringUtils.toBoolean(value, lowerCase);
			} else if (k.equals("continueonerror")) {
				continueOnError = StringUtils.toBoolean(value, continueOnError);
			} else if (k.equals("skipdeleted")) {
				skipDeleted = StringUtils.toBoolean(value, skipDeleted);
			} else if (k.equals("ignoredeleteerrors")) {
				ignoreDeleteErrors = StringUtils.toBoolean(value, ignoreDeleteErrors);
			} else if (k.equals("disableintervals")) {
				disableIntervals = StringUtils.toBoolean(value, disableIntervals);
			} else if (k.equals("mergealways")) {
				mergeAlways = StringUtils.toBoolean(value, mergeAlways);
			} else if (k.equals("nostatustable")) {
				noStatusTable = StringUtils.toBoolean(value, noStatusTable);
			} else if (k.equals("querystatus")) {
				queryStatus = StringUtils.toBoolean(value, queryStatus);
			} else if (k.equals("keepwhitespace")) {
				keepWhitespace = StringUtils.toBoolean(value, keepWhitespace);
			} else if (k.equals("sortascending")) {
				sortAscending = StringUtils.toBoolean(value, sortAscending);
			} else if (k.equals("compress")) {
				compress = StringUtils.toBoolean(value, compress);
			} else if (k.equals("deleteoption")) {
				deleteOption = value;
			} else if (k.equals("erroroptions")) {
				errorOptions = StringUtils.split(value, true, '|');
			} else if (k.equals("replicatestartdate")) {
				startDate = value;
			} else if (k.equals("replicateenddate")) {
				endDate = value;
			} else if (k.equals("temptablename")) {
				tempTableName = value;
			} else if (k.equals("tablenameprefix")) {
				prefix = value;
			} else if (k.equals("tablenamesuffix")) {
				suffix = value;
			} else if (k.equals("batchsize")) {
				batchSize = StringUtils.parseInt(value, batchSize);
			} else if (k.equals("maxerrors")) {
				maxErrors = StringUtils.parseInt(value, maxErrors);
			} else if (k.equals("pollinterval")) {
				pollInterval = StringUtils.parseInt(value, pollInterval);
			} else if (k.equals("timeout")) {
				timeout = StringUtils.parseInt(value, timeout);
			} else if (k.equals("maxrows") || k.equals("rowlimit")) {
				rowLimit = StringUtils.parseInt(value, rowLimit);
			} else if (k.equals("bytespercharacter")) {
				startRow = StringUtils.parseInt(value, startRow);
			} else if (k.equals("replicateinterval")) {
				interval = StringUtils.parseInt(value, interval);
			} else if (k.equals("replicateintervalunit")) {
				intervalUnit = value;
			}
		}
	}

	/** The length of a replication window in days. */
	public int getInterval() {
		String unit = intervalUnit == null ? "days" : intervalUnit.toLowerCase();
		if (unit.startsWith("week")) {
			return interval * 7;
		}
		if (unit.startsWith("month")) {
			return interval * 30;
		}
		if (unit.startsWith("year")) {
			return interval * 365;
		}
		return interval;
	}

	@Override
	public Context2 clone() {
		try {
			Context2 copy = (Context2) super.clone();
			copy.errorOptions = errorOptions == null ? null : errorOptions.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
