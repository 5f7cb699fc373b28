package DortaVio;

/**
 * A provider's extension that tells which bulk operations (BULK_INSERT, BULK_UPDATE, BULK_DELETE,
 * BULK_UPSERT) a table supports.
 */
public interface CapabilityProvider {

	String[] getSupportedOperations(String catalog, String schema, String table);
}
