package DortaVio;

/**
 * Resolves the nodes of a statement to what the engine knows of them: their
 * type, whether they are constant, and their value.
 */
public interface AbstractSignatureNodeMetadata {

	TypeResolver resolve(AbstractSignatureNode node) throws Exception;
}
