package DortaVio;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Server logger of the remoting daemon writing to a log file: messages whose level is at most
 * the verbosity (0 errors, 1 warnings, 2 information, 3 details) are appended, one per line.
 * The file is resolved with the rotation scheme on every write.
 */
final class FileLogger implements ServerLogger
{
	private static final String[] LEVELS = {"ERROR", "WARN", "INFO", "DEBUG"};

	private final String logFile;
	private final int verbosity;
	private final int rotationScheme;
	private final Object lock = new Object();

	public FileLogger(String logFile, int verbosity, int rotationScheme)
	{
		this.logFile = logFile;
		this.verbosity = verbosity;
		this.rotationScheme = rotationScheme;
	}

	@Override
	public void log(int level, String category, String message)
	{
		log(level, category, message, null);
	}

	@Override
	public void log(int level, String category, String message, byte[] payload)
	{
		if (level > verbosity)
		{
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()));
		sb.append('\t').append(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))]);
		if (!StringUtils.isNullOrEmpty(category))
		{
			sb.append("\t[").append(category).append(']');
		}
		sb.append('\t').append(message);
		if (payload != null)
		{
			sb.append('\t').append(AbstractSession.bytesToHex(payload));
		}
		sb.append(System.lineSeparator());
		synchronized (lock)
		{
			try
			{
				StringUtils.appendToFile(sb.toString(), LogFileResolver.resolve(logFile, rotationScheme));
			}
			catch (Exception ex)
			{
				System.err.println(sb.toString().trim());
			}
		}
	}
}
