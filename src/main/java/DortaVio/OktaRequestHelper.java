package DortaVio;

import java.util.regex.Pattern;

/**
 * This class provides the static helper functions used in session authentication for Okta.
 */
final class OktaRequestHelper {

	/**
	 * Logs the request payload.
	 * @param logger               The logger object
	 * @param url              The request URL
	 * @param payload          The request payload
	 * @param loggingLevel         The current Log Level
	 */
	public static void logRequest(LogWriter logger, String url
			, String payload, int loggingLevel)
	{
		// Payloads are logged only when the level is above 4, and then always at level 5.
		if (loggingLevel>4)
		{
			String source = "[OKTAHttpAdapter]";
			String clientData = null;
			if (!StringUtils.isNullOrEmpty(payload))
			{
				// Example: {"password": "x1"} is logged as {"PASSWORD": "******"}. The key match
				// ignores case, and the value must be followed by a comma or a closing brace.
				String maskedPayload = OktaRequestHelper.maskPasswords(payload);
				clientData = "[Request]\r\n\r\n" + maskedPayload;
				logger.log(5, source, clientData);
			}
			else
			{
				// Null or empty payloads skip masking; a null payload is logged as the text
				// "null".
				clientData = "[Request]\r\n\r\n" + payload;
				logger.log(5, source, clientData);
			}	
		}
	}

	String sendRequest(String url, String payload, ResultRow properties, String apiToken) throws SqlException
	{
		HttpRequestMessage request =
				new HttpRequestMessage(properties);		
		
		request.setUrl(url);
		request.setContentType("application/json");
		request.setAccept("application/json");
		request.setRawPayload(true);
		
		// disable cache control
		request.setCacheControl("None");
		
		// add api support
		if (!StringUtils.isNullOrEmpty(apiToken))
		{
			// The header is set only when a token is given, using the SSWS scheme.
			request.setAuthorization("SSWS " + apiToken);
		}
		
		// create the rest request
		HttpRequest httpRequest = new HttpRequest(request,true);
		httpRequest.setBodyUrl(payload);
		
		try
		{
			// send the request and get response
			RestClient conn = new RestClient();
			String responseString = conn.execute(httpRequest);
			
			return responseString;
		}
		catch (FatalTestException wfte)
		{
			throw wfte;
		}
		catch (Exception ce)
		{
			SqlException ae = new SqlException("CoreException", StringUtils.errorMessage(ce));
			throw ae;
		}
		finally
		{
			try
			{
				// Errors from reset are swallowed, so they cannot replace the response or the
				// exception already being thrown.
				httpRequest.reset();
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	/**
	 * Mask the password in the request if the password appears in it.
	 * @param payload The request string
	 * @return The password mask string
	 */
	private static String maskPasswords(String payload)
	{
        // Replace passwords with mask string.
        return Pattern.compile(passwordPattern, Pattern.CASE_INSENSITIVE).matcher(payload).replaceAll(passwordMask);		
	}

	/// The password mask string for OKTA			
	private static final String passwordMask = "\"PASSWORD\": \"******\"";

	/// The regex for the password value in json
	private static final String passwordPattern = "\"{1}PASSWORD\"{1}\\s*:{1}\\s*\"{1}.+\"{1}(?=\\s*[,}])";
}
