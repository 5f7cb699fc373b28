package DortaVio;

import java.util.Hashtable;

/**
 * Builds the keys that identify pooled HTTP connections: the endpoint (scheme, host and
 * port) plus the proxy, firewall and client certificate that the connection goes through.
 * A key built again from a key (with no further parts) is the same key.
 */
final class EndpointUtil {

    private EndpointUtil() {
    }

    /**
     * @param url         a URL or an existing key
     * @param proxy       the proxy used, or null
     * @param firewall    the firewall used, or null
     * @param tls         the TLS settings used (client certificate, accepted server certificate), or null
     */
    static String buildKey(String url, ProxySettings proxy, FirewallSettings firewall, String tls) {
        StringBuilder key = new StringBuilder(normalizeEndpoint(url));
        if (proxy != null && proxy.isUseProxy() && proxy.getServer().length() > 0) {
            key.append("|proxy=").append(proxy.getServer().toLowerCase()).append(':').append(proxy.getPort())
               .append('@').append(proxy.getUser()).append('#').append(digest(proxy.getAuthorization()));
        }
        if (firewall != null && firewall.getType() != 0 && firewall.getHost().length() > 0) {
            key.append("|firewall=").append(firewall.getType()).append(':').append(firewall.getHost().toLowerCase())
               .append(':').append(firewall.getPort()).append('@').append(firewall.getUser())
               .append('#').append(digest(firewall.getPassword()));
        }
        if (tls != null && tls.length() > 0) {
            key.append("|tls=").append(digest(tls));
        }
        return key.toString();
    }

    /** A short SHA-256 digest of the secret, so that keys never hold secrets. */
    private static String digest(String secret) {
        if (secret == null || secret.length() == 0) {
            return "";
        }
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-256").digest(secret.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(Character.forDigit((h[i] >> 4) & 15, 16)).append(Character.forDigit(h[i] & 15, 16));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return Integer.toHexString(secret.hashCode());
        }
    }

    /**
     * Reduces the part of a URL (or key) before any "|" to scheme://host:port, lower case,
     * with the default port of the scheme when none is given.
     */
    static String normalizeEndpoint(String url) {
        if (url == null) {
            return "";
        }
        int bar = url.indexOf('|');
        String rest = bar >= 0 ? url.substring(bar) : "";
        String u = bar >= 0 ? url.substring(0, bar) : url;
        String scheme = "http";
        int sep = u.indexOf("://");
        if (sep >= 0) {
            scheme = u.substring(0, sep).toLowerCase();
            u = u.substring(sep + 3);
        }
        int slash = indexOfAny(u, "/?#");
        if (slash >= 0) {
            u = u.substring(0, slash);
        }
        int at = u.lastIndexOf('@');
        if (at >= 0) {
            u = u.substring(at + 1);
        }
        String host = u;
        int port = defaultPort(scheme);
        int colon = u.lastIndexOf(':');
        if (colon >= 0 && u.indexOf(']') < colon) {
            host = u.substring(0, colon);
            try {
                port = Integer.parseInt(u.substring(colon + 1));
            } catch (NumberFormatException e) {
                port = defaultPort(scheme);
            }
        }
        return scheme + "://" + host.toLowerCase() + ":" + port + rest;
    }

    static int defaultPort(String scheme) {
        return "https".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme) ? 443 : 80;
    }

    /** The options of a new pooled connection. */
    static Hashtable<String, String> defaultOptions() {
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("maxconcurrentstreams", "100");
        options.put("keepalive", "true");
        return options;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
