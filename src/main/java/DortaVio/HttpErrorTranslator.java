package DortaVio;

import java.io.UnsupportedEncodingException;

/**
 * Finds the error message in the body of an HTTP response that failed: for a status of 400 or
 * more, the "message" (or "error_description", "error", "Message") of a JSON body, the
 * &lt;message&gt; of an XML body, or else the status line with the start of the body.
 */
public class HttpErrorTranslator
{
	private final HttpRequest.Response response;
	private final HttpRequestMessage request;
	private boolean enabled;
	private byte[] body = new byte[0];

	public HttpErrorTranslator(HttpRequest.Response response, HttpRequestMessage request)
	{
		this.response = response;
		this.request = request;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setBody(byte[] body)
	{
		this.body = body == null ? new byte[0] : body;
	}

	/** The error message, or "" when the response is no error (or the translator is off). */
	public String getMessage()
	{
		if (!enabled || response == null || response.getStatusCode() < 400)
			return "";
		String text;
		try
		{
			text = new String(body, "UTF-8").trim();
		}
		catch (UnsupportedEncodingException e)
		{
			text = new String(body).trim();
		}
		String found = null;
		if (text.startsWith("{"))
		{
			String[] keys = {"message", "Message", "error_description", "errorMessage", "error"};
			for (int i = 0; i < keys.length && found == null; i++)
				found = jsonValue(text, keys[i]);
		}
		else if (text.startsWith("<"))
			found = xmlValue(text, "message");
		if (StringUtils.isNullOrEmpty(found))
		{
			found = response.getStatusCode() + " " + response.getStatusText();
			if (text.length() > 0)
				found += ": " + (text.length() > 500 ? text.substring(0, 500) : text);
		}
		return found;
	}

	public HttpRequestMessage getRequest()
	{
		return request;
	}

	/** The string value of the first property of a name in a JSON text, or null. */
	private static String jsonValue(String json, String key)
	{
		String marker = "\"" + key + "\"";
		int i = json.indexOf(marker);
		if (i < 0)
			return null;
		i = json.indexOf(':', i + marker.length());
		if (i < 0)
			return null;
		i++;
		while (i < json.length() && Character.isWhitespace(json.charAt(i)))
			i++;
		if (i >= json.length())
			return null;
		if (json.charAt(i) == '"')
		{
			StringBuilder sb = new StringBuilder("\"");
			for (int j = i + 1; j < json.length(); j++)
			{
				char c = json.charAt(j);
				sb.append(c);
				if (c == '\\' && j + 1 < json.length())
					sb.append(json.charAt(++j));
				else if (c == '"')
					return StringUtils.unescapeJson(sb.toString(), true);
			}
			return null;
		}
		if (json.charAt(i) == '{')
		{
			String inner = jsonValue(json.substring(i), "message");
			return inner != null ? inner : null;
		}
		int end = i;
		while (end < json.length() && ",}]".indexOf(json.charAt(end)) < 0)
			end++;
		return "null".equals(json.substring(i, end).trim()) ? null : json.substring(i, end).trim();
	}

	/** The text of the first element of a (local) name in an XML text, or null. */
	private static String xmlValue(String xml, String name)
	{
		String lower = xml.toLowerCase();
		int i = lower.indexOf("<" + name);
		while (i >= 0 && i + name.length() + 1 < lower.length() && Character.isLetterOrDigit(lower.charAt(i + name.length() + 1)))
			i = lower.indexOf("<" + name, i + 1);
		if (i < 0)
			return null;
		int start = lower.indexOf('>', i);
		int end = lower.indexOf("</", start);
		if (start < 0 || end < 0)
			return null;
		return xml.substring(start + 1, end).trim();
	}
}
