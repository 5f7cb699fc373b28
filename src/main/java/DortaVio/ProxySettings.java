/*
 * Holds a proxy's server, port, credentials, firewall type and authentication scheme, and keeps a
 * derived proxy Authorization value in step with them. Setting the user, the password or a
 * different scheme recomputes that value. The value comes only from Basic with both credentials
 * present, or from a direct setAuthorization call. Static helpers read the current user's Windows
 * Internet Settings from the registry and test a host, port or scheme against a
 * semicolon-separated ProxyOverride list. Errors become false or an empty string unless the caller
 * asks for an exception.
 */
package DortaVio;

public class ProxySettings extends TreeNode {
	
	/**
	 * Scheme codes; getAuthSchemeName maps each to the matching name constant, and the default
	 * authType of 0 is Basic.
	 */
	public static final int AUTH_BASIC       = 0;
	public static final int AUTH_DIGEST      = 1;
	public static final int AUTH_PROPRIETARY = 2;
	public static final int AUTH_NONE        = 3;
	public static final int AUTH_NTLM        = 4;
	public static final int AUTH_NEGOTIATE   = 5;
	public static final int AUTH_AUTOMATIC   = 6;

	public static final String BASIC_NAME = "Basic";
	public static final String DIGEST_NAME = "Digest";
	public static final String PROPRIETARY_NAME = "Proprietary";
	public static final String NONE_NAME = "None";
	public static final String NTLM_NAME = "NTLM";
	public static final String NEGOTIATE_NAME = "Negotiate";
	public static final String AUTOMATIC_NAME = "Automatic";

	private int authType = 0;
	private boolean autoDetect = false;
	private String password = "";
	private int port = 80;
	private String server = "";
	private int firewallType = 0;
	private String user = "";
	private boolean useProxy = true;
	
	// Value of the proxy Authorization header.
	public String authorization = "";

	public ProxySettings() {}

	public ProxySettings(String server, int port) {
		this(server, port, "", "", 0, false);
	}

	public ProxySettings(String server, int port, String user, String password) {
		this(server, port, user, password, 0, false);
	}

	/**
	 * The password is set before the user and each setter rebuilds the header, so with the default
	 * Basic scheme the header appears when setUser runs with both values non-empty.
	 */
	public ProxySettings(String server, int port, String user, String password, int firewallType, boolean autoDetect) {
		setServer(server);
		setPassword(password);
		setPort(port);
		setFirewallType(firewallType);
		setUser(user);
		setAutoDetect(autoDetect);
	}

	public String getAuthSchemeName() {
		return getAuthSchemeName(this.authType);
	}

	public int getAuthType() {
		return this.authType;
	}

	public String getAuthorization() {
		return this.authorization;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public int getPort() {
		return this.port;
	}
	
	public String getServer() {
		return this.server;
	}

	public int getFirewallType() {
		return this.firewallType;
	}
	
	/**
	 * Only firewallType 0 together with sync true is changed, to 3; every other combination
	 * returns the stored type.
	 */
	public int getEffectiveFirewallType(boolean sync) {
		if (this.firewallType == 0 && sync)
			return 3;
		return this.firewallType;
	}
	
	public String getUser() {
		return this.user;
	}

	public boolean isAutoDetect() {
		return this.autoDetect;
	}

	/**
	 * A real change clears the header, and for AUTH_NONE the credentials too, then rebuilds it.
	 * For example, going from Basic to Digest with user u and password p ends with an empty
	 * header, since updateAuthorization has no Digest case. Passing the current type changes
	 * nothing.
	 */
	public void setAuthType(int authType) {
		if (this.authType != authType) {
			this.authorization = "";
			if (authType == AUTH_NONE) {
				this.password = "";
				this.user     = "";
			}
			this.authType = authType;
			updateAuthorization();
		}
		this.authType = authType;
	}
	
	/**
	 * Stores a caller-built header and marks the scheme Proprietary without calling
	 * updateAuthorization. A later setUser or setPassword keeps this header only while both
	 * credentials stay non-empty.
	 */
	public void setAuthorization(String authHeader) {
		this.authorization = authHeader == null ? "" : authHeader;
		this.authType = AUTH_PROPRIETARY;
	}
	
	public void setPassword(String password) {
		this.password = StringUtils.nullToEmpty(password);
		updateAuthorization();
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setServer(String server) {
		this.server = (server != null) ? server : "";
	}
	
	public void setFirewallType(int firewallType) {
		this.firewallType = firewallType;
	}
	
	public void setUser(String user) {
		this.user = StringUtils.nullToEmpty(user);
		updateAuthorization();
	}
	
	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}
	
	public boolean isUseProxy() {
		return this.useProxy;
	}
	
	public void setAutoDetect(boolean autoDetect) {
		// Only enabling is checked; disabling always succeeds, and the constructors reach the
		// check only when passed true.
		if (autoDetect && !StringUtils.isFeatureAvailable(Features.PROXY_AUTODETECT)) 
			throw new WriteException(702, "Automatic proxy detection functionality is not available in android.");
		this.autoDetect = autoDetect;
	}

	public static String getAuthSchemeName(int authType) {
		switch(authType) {
			case AUTH_BASIC      : return BASIC_NAME;
			case AUTH_DIGEST     : return DIGEST_NAME;
			case AUTH_PROPRIETARY: return PROPRIETARY_NAME;
			case AUTH_NONE       : return NONE_NAME;
			case AUTH_NTLM       : return NTLM_NAME;
			case AUTH_NEGOTIATE  : return NEGOTIATE_NAME;
			case AUTH_AUTOMATIC  : return AUTOMATIC_NAME;
			default              : return "";
		}
	}

	/**
	 * Returns whether the current user's Internet Settings have ProxyEnable set to 1.
	 */
	public static boolean isRegistryProxyEnabled(boolean throwOnError) throws WriteException {
		
		try {
		
			String hKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			String strVal = WindowsRegistry.readValue(hKey, "ProxyEnable");
			return strVal.equals("1");
		
		}
		catch(Exception e) {
			if (throwOnError)
				throw new WriteException(0, WriteException.describe(e));
			else
				return false;
		}
		
	}
	
	
	/**
	 * Returns the ProxyServer value from the current user's Internet Settings.
	 */
	public static String getRegistryProxyServer(boolean throwOnError) throws WriteException {
		
		try {
			
			String hKey = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			return WindowsRegistry.readValue(hKey, "ProxyServer");
		
		}
		catch(Exception e) {
			if (throwOnError)
				throw new WriteException(0, WriteException.describe(e));
			else
				return "";
		}
		
	}
	
	
	/**
	 * Returns true if the given host name, port or scheme is registered
	 * as a proxy override for the current user.
	 */
	public static boolean isProxyOverridden(String hostName, int port, String scheme) { 
		
		try {
			
			String hKey      = "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
			String proxyKeys = WindowsRegistry.readValue(hKey, "ProxyOverride");
			// Any failure while reading the registry counts as not overridden.
			return matchesProxyOverride(proxyKeys, hostName, port, scheme);
			
		}
		catch(Exception e) {
			return false;
		}
		
	}
	
	
	// Matches the scheme, port and host name against the ProxyOverride setting
    public static boolean matchesProxyOverride(String ProxyOverride, String hostName, int port, String scheme) {
        
    	try {
        // If there was no overrides, then it can't be overridden
        if (ProxyOverride == null || ProxyOverride.trim().length() == 0)
            return false;

        // Split out the overrides
        String[] overrides = ProxyOverride.split(";");
        // Entries are trimmed and lowercased once, so later comparisons ignore case and any spaces
        // around semicolons.
        for (int i = 0; i < overrides.length; i++)
            overrides[i] = overrides[i].trim().toLowerCase();

        if (overrides.length == 0)
            return false;

        // If the scheme is part of the list
        if (scheme != null && scheme.trim().length() > 0) {
            // Ensure it ends with ://
            scheme = scheme.trim().toLowerCase();
            if (!scheme.endsWith("://"))
                scheme = scheme + "://";
            for (int i = 0; i < overrides.length; i++) {
                if (overrides[i].equals(scheme)) {
                    return true;
                }
            }
        }

        // If the port is part of the list
        if (port > 0) {
            for (int i = 0; i < overrides.length; i++) {
                // The port matches only an entry that is exactly its decimal text, such as 8080.
                if (overrides[i].equals(port+"")) {
                    return true;
                }
            }
        }

        // If the server is part of the list
        if (hostName != null && hostName.trim().length() > 0) {

        	String hostnameLower = hostName.trim().toLowerCase();
            for (int i = 0; i < overrides.length; i++) {

            	// if exact match
            	if (overrides[i].toLowerCase().equals(hostnameLower)) {
                    return true;
                }
            	else if (overrides[i].contains("*")) {
            		String    subHost = hostnameLower;
            		String    overide = overrides[i];
            		boolean overriden = false;

            		while(subHost.length()>0 && overide.length() > 0) {

            			if (overide == "*") { overriden = true; break; }
            			else if (overide.charAt(0) == '*') {
            				while(overide.length()>0 && overide.charAt(0) == '*')
            					overide = overide.substring(1);
            				if (overide.length() == 0) { overriden = true; break; }
            				int nextStar     = overide.indexOf("*");
            				int indexOfMatch = subHost.indexOf(nextStar<0 ? overide : overide.substring(0, nextStar));
            				if (indexOfMatch >= 0)
            					subHost = subHost.substring(indexOfMatch);
            				else break;
            			}
            			else {
            				int nextStar = overide.indexOf("*");
            				// The last literal piece must equal the whole remaining host, not just
            				// begin it.
            				if (nextStar < 0) { overriden = overide.equals(subHost); break; }
            				if (subHost.startsWith(overide.substring(0, nextStar))) {
            					subHost = subHost.substring(nextStar);
            					overide = overide.substring(nextStar);
            				}
            				else break;
            			}
            		}
            		if (overriden)
            			return true;
            	}

            }
        }

        return false;

    	}
    	catch(Exception e) {
    		return false;
    	}

    }

    
	private void updateAuthorization() {

		// A missing user or password always empties the header, whatever the scheme, including a
		// header set by setAuthorization.
		if (this.user.length() == 0 || this.password.length() == 0) {
			this.authorization = "";
			return;
		}
		
		switch(this.authType) {
			
			case AUTH_BASIC: {
				// Basic joins the user and password with a colon and passes them through
				// StringUtils.encode with 1 before adding the scheme prefix.
				this.authorization = "Basic " + StringUtils.encode(1, this.user + ":" + this.password);
				break;
			}
			
			// Automatic, and every scheme without a case here, leaves the current header
			// unchanged.
			case AUTH_AUTOMATIC: {
				break;
			}
			
		}

	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
