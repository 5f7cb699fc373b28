package DortaVio;

/**
 * What the engine's parts need from the connection they run for: its properties and settings,
 * its log, the chain of metadata readers, the value converters for the two sides of a
 * comparison, the date format of date literals, and the places to register handlers and macros.
 */
public interface DateRangeContext extends ConnectionContext {
	/** Writes date values the way the data source reads them. */
	interface DateFormatter {
		String format(ClockProvider value);
	}

	Connection2 getConnection();

	Connection2 getSettings();

	String getProperty(String name);

	String getProperty(ConnectionProperty option, String defaultValue);

	int getProperty(ConnectionProperty option, int defaultValue);

	boolean getBoolean(String name, boolean defaultValue);

	boolean isEnabled(String name, boolean defaultValue);

	boolean getBooleanProperty(ConfigKey key, boolean defaultValue);

	boolean getBooleanProperty(String name, boolean defaultValue);

	LogWriter getLogWriter();

	void logError(String message, int level, String module, String category);

	Evaluator getEvaluator();

	MetadataReader getExecutor();

	ValueConverter getLeftConverter();

	ValueConverter getRightConverter();

	DateFormatter getDateFormat();

	DateFormatter getFormatter();

	void register(FixedSizeKey key);

	void register(DefaultHandler handler);

	void register(MacroFunction function);
}
