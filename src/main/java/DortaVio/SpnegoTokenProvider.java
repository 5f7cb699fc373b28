/*
 * Obtains a SPNEGO token by running GssTokenHandler.authenticate with a fresh instance of this
 * handler, which records a copy of the token it receives. getSpnegoToken then returns the recorded
 * token, or throws AsnException when no token or an empty one arrived.
 */
package DortaVio;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class SpnegoTokenProvider extends GssTokenHandler {

	//// Properties
	private static Oid SPNEGO_OID = null;
	private byte[] token   = null;
	private StringBuffer debugLog = null;
	
	static {
		// If the OID string is rejected, the field stays null and both OID getters return null.
		try { SPNEGO_OID = new Oid("1.3.6.1.5.5.2"); }
		catch(GSSException err) {}
	}
	
	
	@Override
	public Oid getMechanismOid() {
		return SPNEGO_OID;
	}
	

	@Override
	public Oid getContextMechanismOid() {
		return SPNEGO_OID;
	}
	
	
	@Override
	public byte[] handleToken(byte[] token) {
		
		// Assign the current token.
		this.token = StringUtils.copyOf(token);
		
		// Returns null; the stored copy is what getSpnegoToken reads afterwards.
		return null;
		
	}
	
	
	@Override
	public void log(String debugMessage) {
		if (this.debugLog != null)
			this.debugLog.append(debugMessage).append("\r\n");
	}
	
	
	// Helper Static Methods //
	
	public static byte[] getSpnegoToken(String hostName,
									    String domainName,
									    String uri,
									    String userName,
									    String password,
									    String proxyHostName,
									    String proxyDomainName,
									    boolean isWrap,
									    StringBuffer   debugLog) {
		
		SpnegoTokenProvider tokenHandler = new SpnegoTokenProvider();
		// Uses the caller's buffer so log lines land there; a null buffer turns logging off.
		tokenHandler.debugLog = debugLog;
		
		GssTokenHandler.authenticate
			(tokenHandler,
			 hostName,
			 domainName,
			 uri,
			 userName,
			 password,
			 proxyHostName,
			 proxyDomainName,
			 isWrap);
		
		// Ensure assertion of token.
		if ((tokenHandler.token == null)
			|| (tokenHandler.token.length < 1))
			throw new AsnException(0, "Cannot get SPNEGO/Kerberos authentication token.");
		
		return tokenHandler.token;
		
	}
	
}
