package DortaVio;

/**
 * The identifier rules of a SQL dialect: how names are quoted, how parameters are written,
 * whether schemas, LIMIT and OFFSET are supported and how the database stores unquoted names.
 */
public class IdentifierQuoter implements Cloneable {
	/** The engine's own rules: [name], @param, schemas, LIMIT and OFFSET. */
	public static final IdentifierQuoter DEFAULT = new IdentifierQuoter("[%s]", "@", true, true, true, false, false);
	/** ANSI SQL: "name" and ? parameters. */
	public static final IdentifierQuoter STANDARD = new IdentifierQuoter("\"%s\"", "?", true, true, true, false, false);
	/** The rules of JSON (Cosmos SQL) sources: "name" and @param, no schemas. */
	public static final IdentifierQuoter JSON = new IdentifierQuoter("\"%s\"", "@", false, false, true, false, false);

	private String quoteFormat;
	private String parameterPrefix;
	private boolean supportsSchemas;
	private boolean supportsLimit;
	private boolean supportsOffset;
	private boolean storeUppercase;
	private boolean storeLowercase;
	private boolean qualifyNames;
	private boolean useAliases = true;

	public IdentifierQuoter(String quoteFormat, String parameterPrefix, boolean supportsSchemas, boolean supportsLimit,
			boolean supportsOffset, boolean storeUppercase, boolean storeLowercase) {
		this(quoteFormat, parameterPrefix, supportsSchemas, supportsLimit, supportsOffset, storeUppercase, storeLowercase,
				false);
	}

	public IdentifierQuoter(String quoteFormat, String parameterPrefix, boolean supportsSchemas, boolean supportsLimit,
			boolean supportsOffset, boolean storeUppercase, boolean storeLowercase, boolean qualifyNames) {
		this.quoteFormat = quoteFormat;
		this.parameterPrefix = parameterPrefix;
		this.supportsSchemas = supportsSchemas;
		this.supportsLimit = supportsLimit;
		this.supportsOffset = supportsOffset;
		this.storeUppercase = storeUppercase;
		this.storeLowercase = storeLowercase;
		this.qualifyNames = qualifyNames;
	}

	/** The quote pattern, with %s for the name: "[%s]", "\"%s\"", "`%s`". */
	public String getQuoteFormat() {
		return quoteFormat;
	}

	public void setQuoteFormat(String quoteFormat) {
		this.quoteFormat = quoteFormat;
	}

	/** The parameter marker: "?" for positional markers, else the prefix of named ones ("@", ":"). */
	public String getParameterPrefix() {
		return parameterPrefix;
	}

	public boolean supportsSchemas() {
		return supportsSchemas;
	}

	public boolean supportsLimit() {
		return supportsLimit;
	}

	public boolean supportsOffset() {
		return supportsOffset;
	}

	public boolean isStoreUppercase() {
		return storeUppercase;
	}

	public void setStoreUppercase(boolean storeUppercase) {
		this.storeUppercase = storeUppercase;
	}

	public boolean isStoreLowercase() {
		return storeLowercase;
	}

	public void setStoreLowercase(boolean storeLowercase) {
		this.storeLowercase = storeLowercase;
	}

	/** Whether table names are written with their catalog and schema. */
	public boolean isQualifyNames() {
		return qualifyNames;
	}

	public void setQualifyNames(boolean qualifyNames) {
		this.qualifyNames = qualifyNames;
	}

	/** Whether tables and columns are written with their aliases. */
	public boolean isUseAliases() {
		return useAliases;
	}

	public void setUseAliases(boolean useAliases) {
		this.useAliases = useAliases;
	}

	/** The opening quote of the pattern. */
	public String getOpenQuote() {
		int i = quoteFormat.indexOf("%s");
		return i < 0 ? "" : quoteFormat.substring(0, i);
	}

	/** The closing quote of the pattern. */
	public String getCloseQuote() {
		int i = quoteFormat.indexOf("%s");
		return i < 0 ? "" : quoteFormat.substring(i + 2);
	}

	/**
	 * Quotes a name with the pattern, doubling the closing quote inside it.
	 * @param name name (null gives null)
	 * @return quoted name
	 */
	public String quote(String name) {
		if (name == null) {
			return null;
		}
		String close = getCloseQuote();
		if (close.length() > 0) {
			name = name.replace(close, close + close);
		}
		return getOpenQuote() + name + close;
	}

	/**
	 * Quotes a name in the case the database stores names in.
	 * @param name name (null gives null)
	 * @return quoted name
	 */
	public String quoteName(String name) {
		if (name == null) {
			return null;
		}
		if (storeUppercase) {
			name = name.toUpperCase();
		} else if (storeLowercase) {
			name = name.toLowerCase();
		}
		return quote(name);
	}

	/**
	 * Writes a parameter in the dialect: ? for positional markers, else the prefix and the name.
	 * @param name parameter name, with or without its prefix
	 * @return parameter text
	 */
	public String formatParameter(String name) {
		if ("?".equals(parameterPrefix) || name == null || "?".equals(name)) {
			return "?";
		}
		int i = 0;
		while (i < name.length() && (name.charAt(i) == '@' || name.charAt(i) == ':')) {
			i++;
		}
		return parameterPrefix + name.substring(i);
	}

	@Override
	public IdentifierQuoter clone() {
		IdentifierQuoter copy = new IdentifierQuoter(quoteFormat, parameterPrefix, supportsSchemas, supportsLimit,
				supportsOffset, storeUppercase, storeLowercase, qualifyNames);
		copy.useAliases = useAliases;
		return copy;
	}
}
