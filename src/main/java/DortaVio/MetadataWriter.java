/*
 * Copies an incoming request's path, query, body and its '$' and '@' query options into the
 * service context's parameter set, under prefixed names. When WSDL is enabled and '@wsdl' is
 * given, the option is cleared from the '_input' set, odata:wsdl is set to true and the context's
 * output text is emptied. When a current HTTP context exists, its body is read according to its
 * content type and the full request link is rebuilt; an IOException skips the rest of that block.
 * The parameters are filled as a side effect, and the method returns null.
 */
package DortaVio;

import java.io.IOException;

class MetadataWriter {
	private static String ATOM_CONTENT_TYPE = "application/atom+xml";
	private static String JSON_CONTENT_TYPE = "application/json";

	public ParameterSet writeMetadata(ServiceContext context, HttpRequest2 request, boolean isEnabledWsdl) throws SqlException {
		ParameterSet result = null;
		String path = request.getPath();
		String query = request.getQuery();
		ParameterSet parameters = context.getParameters();
		if (isEnabledWsdl && context.getParameters().get("@wsdl") != null) {
			ParameterSet inputParam = context.getParameterSet("_input");
			inputParam.set("@wsdl", (String) null);
			parameters.set("odata:wsdl", "true");
			context.outputText = "";
		}

		parameters.set("odata:path", path);
		parameters.set("odata:query", query);
		HttpContext oldContext = HttpContextHolder.current();
		if (oldContext != null && oldContext.getRequest() != null) {
			String contentType = oldContext.getRequest().getHeader("Content-Type");

			try {
				String postData = null;
				if (contentType != null) {
					// An Atom body is stored under both odata:postdata and atom:postdata, and a
					// JSON body only under json:postdata. Any other content type leaves the body
					// unread.
					if (contentType.contains(ATOM_CONTENT_TYPE)) {
						postData = oldContext.getRequest().readBody();
						if (!StringUtils.isEmpty(postData)) {
							parameters.put("odata:postdata", postData);
							parameters.put("atom:postdata", postData);
						}
					} else if (contentType.contains(JSON_CONTENT_TYPE)) {
						postData = oldContext.getRequest().readBody();
						if (!StringUtils.isEmpty(postData)) {
							parameters.put("json:postdata", postData);
						}
					}
				}

				// Rebuild the full request URL from the server variables.
				String protocol = "http";
				if (oldContext.getRequest().getServerVariable("HTTPS").toLowerCase().equals("on")) {
					protocol = "https";
				}

				String link = protocol + "://" + oldContext.getRequest().getServerVariable("HTTP_HOST") + oldContext.getRequest().getPath();
				String queryString = oldContext.getRequest().getQueryString();
				if (!StringUtils.isEmpty(queryString)) {
					link = link + "?" + queryString;
				}

				parameters.put("odata:link", link);
			} catch (IOException e) {
			}
		}

		// Query options starting with '$' or '@' are exposed as "odata:" parameters.
		String[] keys = request.getParameterNames();

		for (int i = 0; i < keys.length; ++i) {
			String key = keys[i];
			if (!StringUtils.isEmpty(key) && (key.charAt(0) == '$' || key.charAt(0) == '@')) {
				String[] values = request.getParameterValues(key);
				// The leading character is dropped, so '$top=5' becomes odata:top=5, and '$x' and
				// '@x' map to the same key.
				String odataKey = "odata:" + key.substring(1);
				if (values.length == 0) {
					parameters.add(odataKey, "");
				} else {
					for (int j = 0; j < values.length; ++j) {
						// A repeated option keeps its first value under the plain key and every
						// later value under the key with '#' appended: $orderby=a&$orderby=b gives
						// odata:orderby=a and odata:orderby#=b.
						if (j == 0) {
							parameters.add(odataKey, values[j]);
						} else {
							parameters.add(odataKey + "#", values[j]);
						}
					}
				}
			}
		}

		return result;
	}
}
