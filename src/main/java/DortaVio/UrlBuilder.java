/*
 * Keeps a base URL and a table of query parameters: the constructor cuts an existing query off the
 * URL and stores its decoded pairs, callers add, change or remove pairs, and toString joins them
 * back, URL-encoding values unless told otherwise.
 */
package DortaVio;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class UrlBuilder {
	private final String baseUrl;
	private boolean encodeValues = true;
	/**
	 * A Hashtable rejects null names and values, and its key order, not insertion order, decides
	 * the order in toString.
	 */
	private Hashtable<String, String> parameters = new Hashtable();

	public UrlBuilder(String url) {
		this.baseUrl = parseUrl(url);
	}

	public void addParameter(String name, String value) {
		this.parameters.put(name, value);
	}

	/**
	 * Changes only names already present; unknown names are ignored.
	 */
	public void setParameter(String name, String value) {
		if (this.parameters.containsKey(name)) {
			this.parameters.put(name, value);
		}
	}

	public void removeParameter(String name) {
		if (this.parameters.containsKey(name)) {
			this.parameters.remove(name);
		}
	}

	public boolean hasParameter(String name) {
		return this.parameters.containsKey(name);
	}

	public String getParameter(String name) {
		if (this.parameters.containsKey(name)) {
			return this.parameters.get(name);
		}
		return null;
	}

	@Override
	public String toString() {
		if (this.parameters.size() == 0) {
			return this.baseUrl;
		}
		StringBuilder sb = new StringBuilder(this.baseUrl);

		String name = "";
		String value = "";
		boolean first = true;

		Enumeration listing = this.parameters.keys();
		// Normally '?' since parseUrl removed the query; '&' is used only if the base still
		// contains '?'.
		sb.append(this.baseUrl.contains("?") ? "&" : "?");
		while (listing.hasMoreElements()) {
			name = (String) listing.nextElement();
			value = this.parameters.get(name);

			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(name);
			sb.append("=");
			sb
					.append(this.encodeValues ? StringUtils.urlEncode(value)
							: value);
		}
		return sb.toString();
	}

	public void setEncodeValues(boolean value) {
		this.encodeValues = value;
	}

	private String parseUrl(String url) {
		if (!StringUtils.containsText(url, "?", false)) {
			return url;
		}
		String[] tokens = StringUtils.split(url, "?");

		String base = tokens[0];
		String[] parameters = StringUtils.split(tokens[1], "&");

		for (String parameter : parameters) {
			// Pieces without '=' are dropped, so "?flag&x=1" keeps only x.
			if (StringUtils.containsText(parameter, "=", false)) {
				String[] pair = StringUtils.split(parameter, "=");
				String value;
				try {
					// Values are decoded as UTF-8, so "a%20b" becomes "a b"; the raw text is kept
					// if decoding fails, and a repeated name keeps its last value.
					value = URLDecoder.decode(pair[1], "UTF-8");
				} catch (Exception e) {
					value = pair[1];
				}
				addParameter(pair[0], value);
			}
		}
		return base;
	}
}
