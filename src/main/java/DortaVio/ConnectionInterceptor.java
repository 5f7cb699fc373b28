package DortaVio;

/**
 * Gives a cache database access a JDBC connection of its own making before it opens one (a pooled
 * or shared connection): it sets the connection of the context and whether the access owns it.
 */
public interface ConnectionInterceptor {
	void intercept(CacheConnectionContext context) throws Exception;
}
