package DortaVio;

/**
 * Names read from the table-valued functions of a CROSS APPLY clause.
 */
public final class SqlNames {

	private SqlNames() {
	}

	/** The name of the function, in upper case. */
	public static String functionName(TableBinding table) {
		String name = table.getFunctionName();
		return name == null ? "" : name.toUpperCase();
	}

	/** The delimiter option of a DELIMITEDTABLE or CSVTABLE function, or null. */
	public static String delimiterOf(TableBinding table) {
		return table == null ? null : table.getOption("DELIMITER");
	}
}
