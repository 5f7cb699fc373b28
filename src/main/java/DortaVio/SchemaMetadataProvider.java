package DortaVio;

/**
 * A stage that reads the metadata of its schemas from their scripts: among them the functions.
 */
public interface SchemaMetadataProvider {

	FunctionMetadata[] getFunctions(String catalog, String schema, String functionName) throws Exception;
}
