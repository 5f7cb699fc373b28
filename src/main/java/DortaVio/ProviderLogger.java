package DortaVio;

import java.util.logging.Logger;

/**
 * Logger that forwards messages to an event sink and to a local logger.
 */
public class ProviderLogger 
{		
	/// <summary>
	/// Log Exception
	/// </summary>
	/// <param name="message"></param>
	/// <param name="ex"></param>
	public void logException(String message, Exception ex)
	{
		// Delegates with an empty path.
		logException("", message, ex);
	}
	
	/// <summary>
	/// log exception
	/// </summary>
	/// <param name="path">the path that exception come from</param>
	/// <param name="message">the additional message</param>
	/// <param name="ex">the exception</param>
	public void logException(String path, String message, Throwable ex)
	{
		String s = "";
		if (message != null)
		{
			s += message + " \n";
		}

		// A QuietException is never logged, not even its stack trace. The check sits after the
		// message text is started but before anything is written.
		if (ex instanceof QuietException)
			return;

		// Every branch sets category "error"; only the message text differs.
		String category;
		if (ex instanceof LocatedException)
		{
			LocatedException le = (LocatedException)ex;
			category = "error";
			// Located exceptions also add their code and location on a new line.
			s += le.getCode() + ": " + le.getMessage() + " \n" + le.getLocation();
		}
		else if (ex instanceof SqlException)
		{
			SqlException ae = (SqlException)ex;
			category = "error";
			s += ae.getCode() + ": " + ae.getMessage();
		}
		else
		{
			s += WriteException.describe(ex);
			category = "error";
		}

		// write the error message
		this.writeLog(path, category, s);
		
		// The full cause chain, with one stack trace per cause, goes out as a separate debug entry
		// after the error entry.
		String msg = StringUtils.getStackTraceString(ex);
		Throwable tempException = ex;
		while (tempException.getCause() != null) {
			tempException = tempException.getCause();
			msg += System.getProperty("line.separator");
			msg += "InnerException: " + tempException.getMessage() + System.getProperty("line.separator");
			msg += StringUtils.getStackTraceString(tempException) ;
		}

		this.writeLog(path, "debug", "StackTrace: " + msg);
	}
	
	/// <summary>
	/// write the log messages
	/// </summary>
	/// <param name="type">the information type</param>
	/// <param name="message">the type message</param>
	public void logMessage(String type, String message)
	{
		this.writeLog("", type, message);
	}
	
	/// <summary>
	/// write log to related call backs
	/// </summary>
	/// <param name="path">the message source</param>
	/// <param name="type">the message category</param>
	/// <param name="message">the message content</param>
	public void writeLog(String path, String type, String message)
	{
		// Null or empty messages are dropped before any path handling.
		if (message == null || message.length() == 0)
		{
			return;
		}

		String relativePath = EnumerationUtils.toRelativePath(path);
		// revise the path to protect the windows path error
		relativePath = relativePath.replaceAll("\\\\", "/");
		if (relativePath.startsWith("/"))
		{
			relativePath = "~" + relativePath;
		}

		if (!relativePath.startsWith("~"))
		{
			relativePath = "~/" + relativePath;
		}

		// only when an event sink and a proxy server setting exist
		if (this.eventSink != null && !StringUtils.isNullOrEmpty(ProviderSettings.proxyServerSetting))
		{
			// write log in proxy server callback
			ParameterSet logParams = new ParameterSet();
			// The event goes out only when a sink exists and the proxy server setting is
			// non-empty; that setting is also passed as the first argument to fireEvent.
			logParams.set("script", relativePath);
			logParams.set("type", type);
			logParams.set("message", message);
			logParams.set("timestamp", currentTimestamp());

			// write the log messages
			if (this.eventSink != null)
			{
				this.eventSink.fireEvent(ProviderSettings.proxyServerSetting
							, logParams
							, null);
			}
		}

		// write local log.
		if (ProviderLogger.logger != null) {
			// Types are compared ignoring case; unknown types log at FINER, the same as verbose.
			if (StringUtils.equalsIgnoreCase(type, "info"))
				ProviderLogger.logger.info(message);
			else if (StringUtils.equalsIgnoreCase(type, "error"))
				ProviderLogger.logger.severe(message);
			else if (StringUtils.equalsIgnoreCase(type, "warning"))
				ProviderLogger.logger.warning(message);
			else if (StringUtils.equalsIgnoreCase(type, "debug"))
                	ProviderLogger.logger.fine(message);
			else if (StringUtils.equalsIgnoreCase(type, "verbose"))
                	ProviderLogger.logger.finer(message);
			else
				ProviderLogger.logger.finer(message);
		}
	}

	/// return current timestamp
	public static String currentTimestamp() {
		return new ClockProvider().format("yyyy-MM-dd'T'HH:mm:ss.fff");
	}
	
	/// provider logger
	private static Logger logger = Logger.getLogger(ProviderLogger.class.getName());
	
	/// provider name
	public static String providerName = "Cosmos DB Data Provider";
	
	private EventSink eventSink = null;

    /// <summary>
    /// create the logger
    /// </summary>
    /// <param name="s">the event sink</param>
	ProviderLogger(EventSink s)
    {

		this.eventSink = s;
    }
}
