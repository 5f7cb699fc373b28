package DortaVio;

import java.util.Hashtable;

/**
 * A small HTTP client for one-off requests: timeout, retries, proxy and firewall settings are
 * set one by one (or as "Name=Value" with {@link #config(String)}), then {@link #get(String)}
 * sends a GET through {@link HttpRequest} and returns the body of the response.
 */
public class HttpEngine {
	private static final String[] PROXY_AUTH_SCHEMES = {"BASIC", "DIGEST", "PROPRIETARY", "NONE", "NTLM", "NEGOTIATE"};
	private static final String[] PROXY_SSL_TYPES = {"AUTO", "ALWAYS", "NEVER", "TUNNEL"};
	private static final String[] FIREWALL_TYPES = {"NONE", "TUNNEL", "SOCKS4", "SOCKS5"};

	private final Hashtable<String, String> settings = new Hashtable<String, String>();
	private int retries = 0;
	private boolean firewallEnabled = false;
	private int firewallType = 1;

	public HttpEngine() {
	}

	/** The time to wait for the server, in seconds (0: no limit). */
	public void setTimeout(int seconds) {
		settings.put("timeout", String.valueOf(seconds));
	}

	/** How many times a failed request is sent again. */
	public void setRetries(int retries) {
		this.retries = Math.max(0, retries);
	}

	public void setProxy(String server, int port) {
		settings.put("proxyserver", server);
		settings.put("proxyport", String.valueOf(port));
	}

	/** 0 Basic, 1 Digest, 2 Proprietary, 3 None, 4 NTLM, 5 Negotiate. */
	public void setProxyAuthScheme(int scheme) {
		if (scheme >= 0 && scheme < PROXY_AUTH_SCHEMES.length) {
			settings.put("proxyauthscheme", PROXY_AUTH_SCHEMES[scheme]);
		}
	}

	public void setProxyUser(String user) {
		settings.put("proxyuser", user);
	}

	public void setProxyPassword(String password) {
		settings.put("proxypassword", password);
	}

	/** 0 Auto, 1 Always, 2 Never, 3 Tunnel. */
	public void setProxySslType(int type) {
		if (type >= 0 && type < PROXY_SSL_TYPES.length) {
			settings.put("proxyssltype", PROXY_SSL_TYPES[type]);
		}
	}

	public void enableFirewall() {
		firewallEnabled = true;
	}

	public void setFirewallHost(String host) {
		settings.put("firewallserver", host);
	}

	public void setFirewallPort(int port) {
		settings.put("firewallport", String.valueOf(port));
	}

	public void setFirewallUser(String user) {
		settings.put("firewalluser", user);
	}

	public void setFirewallPassword(String password) {
		settings.put("firewallpassword", password);
	}

	/** 0 None, 1 Tunnel, 2 SOCKS4, 3 SOCKS5. */
	public void setFirewallType(int type) {
		if (type >= 0 && type < FIREWALL_TYPES.length) {
			firewallType = type;
		}
	}

	/**
	 * Sets a configuration setting given as "Name=Value"; ProxyExceptionsList is the list of
	 * hosts reached without the proxy. Returns the value set.
	 */
	public String config(String setting) {
		int eq = setting == null ? -1 : setting.indexOf('=');
		if (eq <= 0) {
			return setting == null ? null : settings.get(setting.trim().toLowerCase());
		}
		String name = setting.substring(0, eq).trim().toLowerCase();
		String value = setting.substring(eq + 1).trim();
		if (name.equals("proxyexceptionslist")) {
			name = "proxyexceptions";
		}
		settings.put(name, value);
		return value;
	}

	/** Sends a GET to the URL and returns the body of the response; errors are retried as set. */
	public String get(String url) throws SqlException {
		Hashtable<String, String> options = new Hashtable<String, String>(settings);
		if (firewallEnabled) {
			options.put("firewalltype", FIREWALL_TYPES[firewallType]);
		}
		SqlException last = null;
		for (int attempt = 0; attempt <= retries; attempt++) {
			HttpRequestMessage message = new HttpRequestMessage(options);
			message.setUrl(url);
			message.setMethod("GET");
			try {
				return new ChannelSink().send(new HttpRequest(message), "GET");
			} catch (SqlException e) {
				last = e;
			}
		}
		throw last;
	}
}
