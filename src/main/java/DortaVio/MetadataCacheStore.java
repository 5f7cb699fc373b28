package DortaVio;

/**
 * The store of a connection's metadata cache (UseNewMetadataCache): it forgets all its metadata, or
 * that of a table.
 */
public interface MetadataCacheStore {

	void clear() throws Exception;

	void invalidate(TableRef2 table) throws Exception;
}
