package DortaVio;

/**
 * The server request being handled on the current thread, when the engine runs in a
 * web server (HttpContextHolder.current() is null otherwise).
 */
public interface ServerContext {

	/** The request being handled. */
	HttpRequest2 getRequest();
}
