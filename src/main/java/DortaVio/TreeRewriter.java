package DortaVio;

/**
 * Rewrites select items of one kind (for example COALESCE calls).
 */
public interface TreeRewriter {

	boolean matches(Column item);

	AbstractSignatureNode rewrite(Column item) throws Exception;
}
