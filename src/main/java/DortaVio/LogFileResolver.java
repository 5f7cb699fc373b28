package DortaVio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Works out the log file of the remoting daemon from the configured path and its rotation scheme:
 * 0 and 1 write to the path itself, 2 adds the day to the file name, 3 the month.
 */
final class LogFileResolver
{
	static final String DEFAULT_LOG_FILE = "CData.JDBC.CosmosDB.Remoting.log";

	private LogFileResolver()
	{
	}

	/**
	 * @param path the configured log file, or null for the default log file
	 * @param scheme the rotation scheme
	 * @return the file to write to now
	 * @throws SqlException when the path names a directory
	 */
	static String resolve(String path, int scheme) throws SqlException
	{
		if (StringUtils.isNullOrEmpty(path))
		{
			path = DEFAULT_LOG_FILE;
		}
		if (new File(path).isDirectory())
		{
			throw new SqlException("LogFile", Messages.format("The log file '{0}' is a directory.", new Object[]{path}));
		}
		String pattern = null;
		if (scheme == 2)
		{
			pattern = "yyyy-MM-dd";
		}
		else if (scheme == 3)
		{
			pattern = "yyyy-MM";
		}
		if (pattern == null)
		{
			return path;
		}
		String stamp = new SimpleDateFormat(pattern).format(new Date());
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		if (dot > sep)
		{
			return path.substring(0, dot) + "_" + stamp + path.substring(dot);
		}
		return path + "_" + stamp;
	}
}
