package DortaVio;

/**
 * Records on the connection the statements sent in batches: the kind of command is noted once,
 * and a statement that changes a table's structure clears the metadata kept of that table.
 */
public final class QueryRegistry {
	private QueryRegistry() {
	}

	public static void register(ParsedStatement query, Connection2 connection) throws Exception {
		StatementType type = query.getType();
		connection.log("Batch statement: " + query.getSql(), 3, "EXEC", "Batch ");
		if (connection instanceof ConnectionSettingsImpl) {
			((ConnectionSettingsImpl) connection).recordCommand(type.name().toLowerCase(), type.name());
		}
		if (type == StatementType.CREATE || type == StatementType.ALTERTABLE || type == StatementType.DROP) {
			TableRef2 table = query.getTableRef();
			if (table != null) {
				connection.invalidateMetadata(table.getCatalog(), table.getSchema(), table.getName());
			}
		}
	}
}
