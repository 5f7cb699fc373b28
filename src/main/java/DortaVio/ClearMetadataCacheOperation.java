package DortaVio;

/**
 * Clears the metadata the connection has cached (the sys_clearmetadatacache procedure, op
 * <code>coreClearMetadataCache</code>): the columns of the table Name for CacheType TableColumns,
 * else all of it.
 */
public class ClearMetadataCacheOperation implements Command {

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		Connection2 connection = (Connection2) context.getAttribute("connection");
		String name = context.getInput("Name");
		try {
			if ("TableColumns".equalsIgnoreCase(context.getInput("CacheType")) && !StringUtils.isNullOrEmpty(name)) {
				connection.invalidateColumnCache(null, null, name);
			} else {
				connection.clearMetadataCache();
			}
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("ClearMetadataCache", e.getMessage(), e);
		}
	}
}
