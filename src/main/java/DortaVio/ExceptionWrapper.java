package DortaVio;

/**
 * Gives the exception a statement throws: SQL exceptions as they are, others as a SQL exception
 * with their message and cause.
 */
public final class ExceptionWrapper {
	private ExceptionWrapper() {
	}

	public static SqlException wrap(Exception ex) {
		if (ex instanceof SqlException) {
			return (SqlException) ex;
		}
		return ExceptionFactory.create("CacheException", StringUtils.getErrorMessage(ex), ex, new Object[0]);
	}
}
