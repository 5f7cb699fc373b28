package DortaVio;

import java.sql.Connection;

/**
 * What a {@link ConnectionInterceptor} is given before a cache database access opens its connection:
 * the connection it may set (a pooled or shared one) and whether the access owns it and closes it.
 */
public class CacheConnectionContext {
	public Connection connection;
	public boolean ownsConnection = true;

	public CacheConnectionContext(Connection connection) {
		this.connection = connection;
	}
}
