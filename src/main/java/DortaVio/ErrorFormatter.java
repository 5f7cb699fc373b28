package DortaVio;

/**
 * Describes an error for the log: its class, message and where it came from.
 */
final class ErrorFormatter
{
	private ErrorFormatter()
	{
	}

	public static String format(Throwable error)
	{
		if (error == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(error.getClass().getSimpleName()).append(": ").append(ByteIoException.messageOf(error));
		StackTraceElement[] trace = error.getStackTrace();
		if (trace != null && trace.length > 0)
		{
			sb.append(" at ").append(trace[0].toString());
		}
		Throwable cause = error.getCause();
		if (cause != null && cause != error)
		{
			sb.append(" (caused by ").append(cause.getClass().getSimpleName()).append(": ").append(cause.getMessage()).append(')');
		}
		return sb.toString();
	}
}
