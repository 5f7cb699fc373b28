package DortaVio;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * What the REPLICATE status table keys its rows by: the text of a statement, the id made from it,
 * and the database and user of the connection that replicates.
 */
public final class QueryUtil {
	private QueryUtil() {
	}

	/** The database (catalog) the connection reads, or null. */
	public static String databaseName(Connection2 connection) {
		return connection == null ? null : connection.getCatalog();
	}

	/** The user of the connection, or null when it has none. */
	public static String userName(Connection2 connection) {
		return connection == null ? null : connection.getProperty("User");
	}

	/** The id of a replicated statement: a name-based UUID of its text. */
	public static String replicateId(String key) {
		return UUID.nameUUIDFromBytes((key == null ? "" : key).getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The id of a status row: the statement's id for a database and a user. */
	public static String documentId(String replicateId, String database, String user) {
		String text = replicateId + "|" + (database == null ? "" : database) + "|" + (user == null ? "" : user);
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The SQL text of a statement. */
	public static String render(JoinVisitable statement) {
		return statement.toString();
	}

	/** A statement text as it is kept: trimmed, with each run of white space made one space. */
	public static String toText(String sql) {
		if (sql == null) {
			return null;
		}
		return sql.trim().replaceAll("\\s+", " ");
	}
}
