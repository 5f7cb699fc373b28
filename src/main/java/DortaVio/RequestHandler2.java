/*
 * Subclasses supply handleRequest for a session id, user variable and choices.
 */
package DortaVio;

abstract class RequestHandler2 extends HandlerBase {

	public RequestHandler2(Object val) {
		super(val);
	}

	public abstract void handleRequest(String sessionId, String userVar, String[] choices);

}
