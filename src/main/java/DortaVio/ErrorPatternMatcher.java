package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the error a service reports in the body of a response: the reader hands it the values
 * it reads with their paths, and the values at the error message and error code paths of the
 * operation (options <code>errormessagepath</code> and <code>errorcodepath</code>, comma
 * separated, for example /json/message) make the error.
 */
public class ErrorPatternMatcher
{
	private final List<String> messagePaths = new ArrayList<String>();
	private final List<String> codePaths = new ArrayList<String>();
	private String message;
	private String code;

	public ErrorPatternMatcher(QueryContext2 context)
	{
		split(context == null ? null : context.getString("errormessagepath"), messagePaths);
		split(context == null ? null : context.getString("errorcodepath"), codePaths);
	}

	private static void split(String paths, List<String> target)
	{
		if (StringUtils.isNullOrEmpty(paths))
			return;
		for (String p : paths.split(","))
			if (p.trim().length() > 0)
				target.add(p.trim());
	}

	/** Whether the matcher has paths to look at. */
	public boolean isEnabled()
	{
		return !messagePaths.isEmpty();
	}

	/** Looks at a value read at a path. */
	public void check(String path, String value)
	{
		if (value == null)
			return;
		for (String p : messagePaths)
			if (p.equalsIgnoreCase(path) && message == null)
				message = value;
		for (String p : codePaths)
			if (p.equalsIgnoreCase(path) && code == null)
				code = value;
	}

	/** The error found, or null. */
	public SqlException getError()
	{
		if (StringUtils.isNullOrEmpty(message))
			return null;
		return new SqlException(StringUtils.isNullOrEmpty(code) ? "500" : code, message);
	}

	public void reset()
	{
		message = null;
		code = null;
	}
}
