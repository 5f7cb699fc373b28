package DortaVio;

import java.util.Hashtable;

/**
 * Records the sessions of an SSH client by session id, in the table the client keeps (see
 * SshClient.getSessionManager).
 */
final class SessionRegistry {

	private SessionRegistry() {
	}

	public static void register(Hashtable manager, String sessionId, QuerySession session) {
		Tables.put(manager, sessionId, session);
	}
}
