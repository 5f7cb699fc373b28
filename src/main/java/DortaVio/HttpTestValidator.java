/*
 * Replays a scripted HTTP exchange for tests. The request's source text is split into lines, and
 * one line of pipe-separated directives picks 1-based line ranges and options. The outgoing URL,
 * method, headers and body are checked against those ranges, and a canned status, header set and
 * body are fired back through a ConnectionEventHandler. validateRequest drives the whole path: it
 * calls parseLines and parseDirectives first, then each validator and extractor in a fixed order.
 * Two static fields are shared by all instances, so repeated runs of one source can walk a chain
 * of NextData directive lines. getVerifier separately fetches a JSON token and checks its host and
 * port.
 */
package DortaVio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpTestValidator
{
	//Number of NextData directives to follow when the same test source runs again
	private static int nextDataCount = 0;

	//Test source of the previous run; a different source resets nextDataCount
	private static String lastSource = "";

	private HttpRequestMessage request;
	/**
	 * Holds the whole test script taken from the request's source; validateRequest splits it into
	 * lines and checkSource compares it with lastSource.
	 */
	private String identity;

	public HttpTestValidator(HttpRequestMessage request)
	{
		this.request = request;
		identity = request.getSource();
	}

	/**
	 * Drops the NextData position whenever a different script arrives, then records this one, so a
	 * chain only advances while the same script is validated repeatedly.
	 */
	public void checkSource()
	{
		if (identity.equals(lastSource) == false)
			resetCounter();

		lastSource = identity;
	}	
	
	/**
	 * POSTs to tokenURL with the connection's configuration and reads the top-level members of the
	 * JSON reply into a map keyed by lowercased name, with double quotes removed. It returns the
	 * verifier member once the reply's localhost and localport match the expected pair, and null
	 * from the Hashtable lookup when verifier is absent. expectedLocalHost must not be null, since
	 * equals is called on it.
	 */
	public static String getVerifier(QueryContext2 connectionContext, String tokenURL, String expectedLocalHost, int expectedLocalPort) throws SqlException
	{
		try
		{
			HttpRequestMessage sourceReq = new HttpRequestMessage(connectionContext.getConfig());
			sourceReq.setUrl(tokenURL);
			HttpRequest httpRequest = new HttpRequest(sourceReq);

			ChannelSink con = new ChannelSink();
			String token_raw = con.send(httpRequest, "POST");

			JsonNode2 tokenJson = new JsonNode2();
			tokenJson.setInput(token_raw);
			tokenJson.setXPath("/");

			// An empty JSON reply has nothing to check and is reported as a broken test file.
			if (tokenJson.getChildCount() == 0)
				throw new SqlException("", "There is a problem with the test file.");

			Hashtable values = new Hashtable();
			for (int i = 0; i < tokenJson.getChildCount(); i++)
			{
				values.put(tokenJson.getChildName(i).toLowerCase(), StringUtils.replace(tokenJson.getChildValue(i), "\"", ""));
			}

			String localHost = (String) values.get("localhost");
			// 0 is the fallback passed to toInt, so a reply without a usable localport only passes
			// when 0 is expected.
			int localPort = StringUtils.toInt((String) values.get("localport"), 0);

			if ("localhost".equals(expectedLocalHost))
				expectedLocalHost = "127.0.0.1";

			if ("localhost".equals(localHost))
				localHost = "127.0.0.1";

			if (expectedLocalHost.equals(localHost) == false)
			{
				throw new SqlException("", "A different localhost was expected");
			}

			if (expectedLocalPort != localPort)
			{
				throw new SqlException("", "A different port was expected");
			}

			return (String) values.get("verifier");
		}
		catch (SqlException se)
		{
			// A failed check also restarts the NextData chain, so the next run begins from the
			// first directive line.
			HttpTestValidator.resetCounter();
			throw new SqlException("", StringUtils.getExceptionMessage(se));
		}
	}
	
	/**
	 * Static, so it changes where every instance's next parseLines call starts.
	 */
	public static void resetCounter()
	{
		nextDataCount = 0;
	}

    /**
     * Validates the request against the test data of the HttpRequestMessage
     * and fires the response described there.
     * @param ctx
     * @throws SqlException
     */
    public void validateRequest(ConnectionEventHandler ctx, String method, Object data) throws SqlException
    {
    	// Used only to turn unencoded response text into bytes; validatePostData reads the request
    	// charset on its own.
    	String charset = request.getCharset();
    	
		String sContent = StringUtils.convertCharset(identity, "utf-8");
		// CRLF is kept for raw-data requests and for scripts that already use it. Otherwise LF is
		// used if present, and a script with no line break gets an empty separator, which later
		// skips directive parsing so every TestLines default applies.
		String newline = "\r\n";
		
		//Find newline to use
		if (request.isRawData() == false && sContent.contains("\r\n") == false)
		{
			if (sContent.contains("\n"))
				newline = "\n";
			else
				newline = "";
		}
		
		TestLines tl = new TestLines();
		tl.lines = StringUtils.splitLines(sContent, false, newline, false);
    	
		try
		{
			// Directives are read only when a separator was found; parseLines also advances or
			// resets the shared NextData counter as a side effect.
			if (newline.length() > 0)
			{
				//Read in the needed parsing instructions. If not found, the default values will be used.
				parseDirectives(tl, parseLines(tl.lines));
			}

			//Validate the request line as needed
			String originalRequest = "";
			String newResponceData = "";
			
		   	// With no ValidateUrl directive the URL is not checked at all.
		   	if (StringUtils.isNullOrEmpty(tl.expectedUrl) == false)
		   		validateUrl(tl);
			
			String expectedMethod = tl.getHttpMethod();
			// An unset ValidateHttpMethod accepts any method; otherwise the comparison ignores
			// case, so post matches POST. The quoted line range only helps locate the test in the
			// script.
			if (StringUtils.isNullOrEmpty(expectedMethod) == false && expectedMethod.equalsIgnoreCase(method) == false)
				throw new HttpRuntimeException("The submitted method does not match the expected method. Submitted " + method + ". Expected " + expectedMethod + ".\r\nLines: " + tl.requestLinesStart + "-" + tl.responseLinesStart);

			//Validate the request headers as needed
			if (tl.hasRequestHeaders())
				validateRequestHeaders(tl);
			
			//Extract the postdata as needed
			if (tl.hasRequestLines())
				originalRequest = extractRequestLines(tl);

			//Create the response lines if needed
			if (tl.fireDisconnect)
			{
				// FireDisconnect ends the run right after the error event: no status, headers,
				// body, post-data check or end-of-transfer event follows.
				ctx.fireError(1, "Disconnect error");
				return;
			}
			
			// The status event depends on StatusCode, and 200 is the fallback passed to toInt for
			// a non-numeric code.
			if (StringUtils.isNullOrEmpty(tl.statusCode) == false)
				ctx.fireStatus("1.1", StringUtils.toInt(tl.statusCode, 200), "");
			
			//Apply the response headers as needed
			if (tl.hasResponseHeaders())
				applyResponseHeaders(tl, ctx);
			
			// Also tied to StatusCode and fired after every response header, so a script without
			// StatusCode can send headers but never signals their end.
			if (StringUtils.isNullOrEmpty(tl.statusCode) == false)
				ctx.fireHeadersEnd(1);
			
			//Extract the responsedata as needed
			if (tl.hasResponseLines())
				newResponceData = extractResponseLines(tl);

			//Validate the postData as needed
			if (StringUtils.isNullOrEmpty(originalRequest) == false)
				validatePostData(originalRequest, data, tl);
	   		
			//Convert newResponseData into a byte array as needed
			byte[] DataBuffer = null;
			
			// EncodeResponse means the response lines hold encoded text that decodeToBytes turns
			// back into binary; otherwise the text is converted with the request charset.
			if (tl.encodeResponse)
				DataBuffer = StringUtils.decodeToBytes(newResponceData);
			else
				DataBuffer = StringUtils.getBytes(newResponceData, charset);
			
			//Return the results
			if (DataBuffer != null) 
			{
				// Sends the body in pieces of at most 1024 bytes: for 2500 bytes the loop copies
				// 0-1023, 1024-2047 and 2048-2499, firing lengths 1024, 1024 and 452. An empty
				// buffer fires no transfer event, only the end event.
				int iBytesReaded = 0;
				
				while (iBytesReaded < DataBuffer.length)
				{
					int iLastByte = iBytesReaded;
					
					// Advances by 1024 while more than 1024 bytes remain past this point,
					// otherwise by exactly the remainder, so the last piece never reads past the
					// buffer.
					iBytesReaded += (iBytesReaded + 1024 < DataBuffer.length ? 1024 : DataBuffer.length - iBytesReaded);
					
					byte[] temp = new byte[iBytesReaded - iLastByte];
					
					for (int i = 0; i < temp.length; i++)
						temp[i] = DataBuffer[iLastByte + i];

					ctx.fireTransfer(1, temp.length, 10, temp);
				}
			}
			
			ctx.fireEndTransfer(1);
		}
		catch(FatalTestException e)
		{
			// FatalTestException passes through as is, without resetting the counter or being
			// rewrapped.
			throw e;
		}
		catch (java.lang.Exception e)
		{
			// Any other failure restarts the NextData chain and is wrapped in a SqlException
			// carrying only its message.
			resetCounter();
			throw new SqlException("Validate HTTP Request", e.getMessage());
		}
    }
    
    private String[] parseLines(String[] lines) throws SqlException
    {
    	int workLine = 0;
		String[] stringVar;
		int iNextData = 0;
		
		while (true)
		{
			// A NextData target beyond the last line ends the run with an error instead of an
			// index failure.
			if (workLine >= lines.length)
				throw new HttpRuntimeException("The working line: " + workLine + " is greater than file lines.");

			stringVar = StringUtils.tokenize(lines[workLine], "|");
			for (int i = 0; i < stringVar.length; i++)
			{
				// %7C is restored after tokenizing so a directive value can hold a pipe without
				// being split; " =" becomes "=" so the keyword tests below still match.
				stringVar[i] = StringUtils.replace(stringVar[i], "%7C", "|");
				stringVar[i] = StringUtils.replace(stringVar[i], " =", "=");
			}
			
			//Stop here unless another NextData hop is still expected on this line
			if (nextDataCount <= 0 || iNextData == nextDataCount || lines[workLine].toLowerCase().contains("nextdata=") == false)
				break;

			for (String s : stringVar)
			{
				s = s.trim();
				if (s.toLowerCase().startsWith("nextdata="))
				{
					//Continue on the line the NextData directive names
					workLine = StringUtils.parseInt(s.substring(9)) - 1;
					iNextData++;
					break;
				}
			}
		}
		
		//Count another NextData hop when this line points onward, otherwise start over
		if (iNextData == nextDataCount && lines[workLine].toLowerCase().contains("nextdata="))
		{
			nextDataCount += 1;
		}
		else
		{
			resetCounter();			
		}
		
		return stringVar;
    }
	
	/**
     * Reads in the parameters for validating the HTTP request.
     * @throws SqlException
     */
   	private void parseDirectives(TestLines tl, String[] stringVar) throws SqlException
   	{
		// Each token is matched case-insensitively by keyword; unknown tokens, NextData included,
		// are ignored, and a later token of the same kind overwrites an earlier one. Range values
		// are 1-based inclusive line numbers and need a comma after at least one character,
		// otherwise the token leaves the defaults untouched.
		for (String s : stringVar)
		{
			s = s.trim();
			
			if (s.toLowerCase().startsWith("requestheaders="))
			{
				//RequestHeaders=[specStartIndex], [specEndIndex]
				s = s.substring(15);
				if (s.indexOf(",") > 0)
				{
					// For RequestHeaders=2, 4 this stores start 2 and end 4, which
					// validateRequestHeaders reads as array indices 1 to 3.
					tl.requestHeadersStart = StringUtils.parseInt(s.substring(0, s.indexOf(",")).trim());
					tl.requestHeadersEnd = StringUtils.parseInt(s.substring(s.indexOf(",") + 1).trim());
				}
			}
			else if (s.toLowerCase().startsWith("requestlines="))
			{
				//RequestLines=[startIndex], [endIndex]
				s = s.substring(13);
				if (s.indexOf(",") > 0)
				{
					tl.requestLinesStart = StringUtils.parseInt(s.substring(0, s.indexOf(",")).trim());
					tl.requestLinesEnd = StringUtils.parseInt(s.substring(s.indexOf(",") + 1).trim());
				}
			}
			else if (s.toLowerCase().startsWith("responselines="))
			{
				//ResponseLines= [startIndex], [endIndex]
				s = s.substring(14);
				if (s.indexOf(",") > 0)
				{
					tl.responseLinesStart = StringUtils.parseInt(s.substring(0, s.indexOf(",")).trim());
					tl.responseLinesEnd = StringUtils.parseInt(s.substring(s.indexOf(",") + 1).trim());
				}
			}
			else if (s.toLowerCase().startsWith("responseheaders="))
			{
				//ResponseHeaders= [specStartIndex], [specEndIndex]
				s = s.substring(16);
				if (s.indexOf(",") > 0)
				{
					tl.responseHeadersStart = StringUtils.parseInt(s.substring(0, s.indexOf(",")).trim());
					tl.responseHeadersEnd = StringUtils.parseInt(s.substring(s.indexOf(",") + 1).trim());
				}
			}
			else if (s.toLowerCase().startsWith("validaterequest="))
			{
				//ValidateRequest= [XML | JSON | NDJSON | URL | TEXT]
				tl.validateType = s.substring(16).trim();
			}
			else if (s.toLowerCase().equals("caseinsensitive") == true)
			{
				//CaseInsensitive
				tl.caseSensitive = false;
			}
			else if (s.toLowerCase().equals("ignoreorder") == true)
			{
				//IgnoreOrder: Only valid for XML and JSON
				tl.ignoreOrder = true;
			}
			else if (s.toLowerCase().equals("encoderequest") == true)
			{
				//EncodeRequest
				tl.encodeRequest = true;
			}
			else if (s.toLowerCase().equals("encoderesponse") == true)
			{
				//EncodeResponse
				tl.encodeResponse = true;
			}
			else if (s.toLowerCase().startsWith("statuscode=") == true)
			{
				//StatusCode
				tl.statusCode = s.substring(11).trim();
			}
			else if (s.toLowerCase().startsWith("validateurl=") == true)
			{
				//ValidateUrl
				tl.expectedUrl = s.substring(12).trim();
			}
			else if (s.toLowerCase().startsWith("validatehttpmethod=") == true)
			{
				//ValidateHttpMethod
				tl.setHttpMethod(s.substring(19).trim());
			}
			else if (s.toLowerCase().equals("firedisconnect") == true)
			{
				//FireDisconnect
				tl.fireDisconnect = true;
			}
			else if (s.toLowerCase().startsWith("skipheaders=") == true)
			{
				//SkipHeaders
				tl.skipHeaders = StringUtils.tokenize(s.toLowerCase().substring(12), ",");
			}
		}
	}
    
	/**
	 * Splits both URLs at the first '?' (one at position 0 does not count) and URL-decodes each
	 * non-empty parameter. The decoded base URLs must be equal and the parameter counts must
	 * match. Each expected parameter must also appear in the submitted list in any order.
	 * Parameters compare as whole name=value strings, so a=1&b=2 matches b=2&a=1 but not a=1&b=3.
	 */
	private void validateUrl(TestLines tl) throws SqlException
	{
		//validateUrl=<validateUrl>
		String expected = tl.expectedUrl;
		Vector submitted = new Vector();
    	Vector expectedParams = new Vector();
    	
    	String testUrl = expected;
    	String submittedUrl = request.getUrl();
    	
    	if (expected.indexOf('?') > 0 && expected.length() > expected.indexOf('?'))
    	{
    		expectedParams = StringUtils.toVector(StringUtils.tokenize(expected.substring(expected.indexOf('?') + 1), "&"));
    		
    		for (int i = 0; i < expectedParams.size(); i++)
			{
				if (!StringUtils.isNullOrEmpty((String) expectedParams.get(i)))
				{
					expectedParams.set(i, StringUtils.urlDecode((String) expectedParams.get(i)));
				}
				else
				{
					expectedParams.remove(i);
				}
			}
    		
    		testUrl = expected.substring(0, expected.indexOf('?'));
    	}
    	
    	if (submittedUrl.indexOf('?') > 0 && submittedUrl.length() > submittedUrl.indexOf('?'))
    	{
    		submitted = StringUtils.toVector(StringUtils.tokenize(submittedUrl.substring(submittedUrl.indexOf('?') + 1), "&"));

			for (int i = 0; i < submitted.size(); i++)
			{
				if (!StringUtils.isNullOrEmpty((String) submitted.get(i)))
				{
					submitted.set(i, StringUtils.urlDecode((String) submitted.get(i)));
				}
				else
				{
					submitted.remove(i);
				}
			}
    		
    		submittedUrl = submittedUrl.substring(0, submittedUrl.indexOf('?'));    		
    	}
    	
    	//First compare the base url
    	if (StringUtils.urlDecode(submittedUrl).equals(StringUtils.urlDecode(testUrl)) == false)
    		throw new HttpRuntimeException("The submitted url does not match the expected url.\r\nSubmitted " + request.getUrl() + ".\r\nExpected " + expected + ".\r\nLines: " + tl.requestLinesStart + "-" + tl.responseLinesStart);

    	//Next make sure the number of parameters match 
    	if (submitted.size() != expectedParams.size())
    		throw new HttpRuntimeException("The number of submitted parameters does not match the expected parameters.\r\nSubmitted " + request.getUrl() + ".\r\nExpected " + expected + ".\r\nLines: " + tl.requestLinesStart + "-" + tl.responseLinesStart);

    	//Next make sure all the parameters are the same
    	StringBuilder sb = new StringBuilder();
    	
    	// Missing expected parameters are collected and reported together, joined by &.
    	for (String s :(Vector<String>) expectedParams)
    	{
    		if (submitted.contains(s) == false)
    		{
    			sb.append(sb.length() > 0 ? "&" : "").append(s);
    		}
    	}
    	
    	if (sb.length() > 0)
    		throw new HttpRuntimeException("The submitted parameters do not match the expected parameters.\r\nMissing parameters include " + sb.toString() + ".\r\nLines: " + tl.requestLinesStart + "-" + tl.responseLinesStart);
	}
    
    /**
     * Checks the script's header lines against the headers actually sent. A line without a colon
     * must contain HTTP, which lets the request line sit inside the range; such a line is then
     * skipped. Only headers present on both sides are compared: names in SkipHeaders and names the
     * request did not send are passed over, and the lookup uses the script's exact key case.
     */
    private void validateRequestHeaders(TestLines tl) throws SqlException
    {
		//Verify that the request headers match what we are expecting
		if (tl.requestHeadersEnd > tl.requestHeadersStart - 1 && tl.requestHeadersStart - 1 > -1 && tl.requestHeadersEnd <= tl.lines.length)
		{
			// Reached only when 1 <= start <= end <= number of lines; any other range throws in
			// the else branch as a test setup problem.
			Hashtable headers = new Hashtable();
			Enumeration e = request.getHeaders().keys();
			while (e.hasMoreElements())
			{
				String s = (String) e.nextElement();
				headers.put(s, (String) request.getHeaders().get(s));
			}
			
			for (int i = tl.requestHeadersStart - 1; i < tl.requestHeadersEnd; i++)
			{
				String sFToBeVerify = tl.lines[i];
				if (sFToBeVerify.indexOf(':') < 0) 
				{
					if (sFToBeVerify.contains("HTTP") == false)
						throw new HttpRuntimeException("The request header (" + sFToBeVerify + ") is not valid.");
					
					continue;
				}
				
				//Compare one header
				String key = sFToBeVerify.substring(0, sFToBeVerify.indexOf(":"));
				// The expected value is trimmed after the first colon, so "Accept: text/html"
				// gives key Accept and value text/html, while the sent value is compared
				// untrimmed.
				String requestValue = sFToBeVerify.substring(sFToBeVerify.indexOf(":") + 1).trim();

				if (StringUtils.contains(tl.skipHeaders, key.toLowerCase()))
					continue;
				
				if (headers.containsKey(key) == false)
					continue;
					
				String value = (String) headers.get(key);
				
				//Mask this oauth header if needed
				if (key.equals("Authorization") && requestValue.contains("OAuth"))
				{
					requestValue = maskOAuth(requestValue);
					value = maskOAuth(value);
				}
		
				if (value.equals(requestValue) == false)
					throw new HttpRuntimeException("The request header (" + key + ") value does not match: \r\n" + "Expected: " + requestValue + "\r\n" + "Actual: " + value);
			}
		}
		else
		{	
			throw new HttpRuntimeException("There is a problem with the test. Please make sure the RequestHeaders are set properly.");
		}
    }
    
    /**
     * Joins the inclusive RequestLines range into the expected body. Each line gets CRLF appended
     * unless the request is raw data, so lines holding a and b give a\r\nb\r\n, or ab when raw.
     */
    private String extractRequestLines(TestLines tl) throws SqlException
    {
    	StringBuilder originalRequest = new StringBuilder();
    	
		//Collect the request lines, each followed by CRLF unless the data is raw
		if (tl.requestLinesEnd > tl.requestLinesStart - 1 && tl.requestLinesStart - 1 > -1 && tl.requestLinesEnd <= tl.lines.length)
		{
			for (int i = tl.requestLinesStart - 1; i < tl.requestLinesEnd; i++)
			{
				originalRequest.append(tl.lines[i]);
				
				if (request.isRawData() == false)
					originalRequest.append("\r\n");
			}
		}
		else
		{
			throw new HttpRuntimeException("There is a problem with the test. Please make sure the RequestLines are set properly.");
		}
		
		return originalRequest.toString();
    }
    
    /**
     * Fires one header event per line of the ResponseHeaders range, splitting each line at the
     * first ": " and lowercasing the name. A line that cannot be split, including a Set-Cookie
     * value without "=", is reported as a test setup problem.
     */
    private void applyResponseHeaders(TestLines tl, ConnectionEventHandler ctx) throws SqlException
    {
		//Configure the response headers
		if (tl.responseHeadersEnd > tl.responseHeadersStart - 1 && tl.responseHeadersStart - 1 > -1 && tl.responseHeadersEnd <= tl.lines.length)
		{
			for (int i = tl.responseHeadersStart - 1; i < tl.responseHeadersEnd; i++)
			{
				String sFResponse = tl.lines[i];
				try
				{
					String headerName = sFResponse.substring(0, sFResponse.indexOf(": "));
					String headerValue = sFResponse.substring(sFResponse.indexOf(": ") + 2);
					
					//Cookies are also reported on their own
					if (StringUtils.equalsIgnoreCase(headerName, "Set-Cookie"))
					{
						int ix1 = headerValue.indexOf("=");
						// Everything after the first "=" is passed as the cookie value, so a value
						// of id=7; Path=/ passes id and 7; Path=/.
						ctx.fireSetCookie(headerValue.substring(0,ix1), headerValue.substring(ix1+1), null, null, null, false);
					}
					ctx.fireHeader(headerName.toLowerCase(), headerValue);
				}
				catch (java.lang.Exception e)
				{
					throw new HttpRuntimeException("There is a problem with the test. Please make sure the ResponseHeaders are specified properly.");
				}
			}
		}
		else
		{
			throw new HttpRuntimeException("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
		}
    }
    
    /**
     * Builds the response body from the ResponseLines range the same way extractRequestLines
     * builds the expected request, with the same range rule and the same CRLF handling.
     */
    private String extractResponseLines(TestLines tl) throws SqlException
    {
    	StringBuilder newResponseData = new StringBuilder();
    	
		//Create the response Lines if needed
		if (tl.responseLinesEnd > tl.responseLinesStart - 1 && tl.responseLinesStart - 1 > -1 && tl.responseLinesEnd <= tl.lines.length)
		{
			for (int i = tl.responseLinesStart - 1; i < tl.responseLinesEnd; i++)
			{
				newResponseData.append(tl.lines[i]);

				if (request.isRawData() == false)
					newResponseData.append("\r\n");
			} 
		}
		else
		{
			throw new HttpRuntimeException("There is a problem with the test. Please make sure the ResponseLines are set properly.");
		}
		
		return newResponseData.toString();
    }
    
    /**
     * Compares the submitted body with the expected text according to the ValidateRequest type.
     * url and text compare strings, xml and json compare parsed trees, and the four JSON Lines
     * names compare line by line. An unrecognised type throws, and tree mismatches are rethrown
     * with the script's line range appended.
     */
    private void validatePostData(String expectedPostData, Object requestPostData, TestLines tl) throws SqlException
    {
    	if (requestPostData == null)
    		throw new HttpRuntimeException("Component failed to submit postdata when postdata was expected.");

    	// data stays null when the body arrived as a String; the text branch relies on this to
    	// choose between byte and string handling.
    	byte[] data = (requestPostData instanceof byte[] ? (byte[]) requestPostData : null);
    	String sPostdata = (requestPostData instanceof String ? (String) requestPostData : StringUtils.bytesToString(data));
    	String validate = tl.validateType.toLowerCase();
		
		// URL bodies are trimmed and decoded on both sides and then fall through to the text
		// comparison.
		if (validate.equals("url"))
		{
			//URLs are decoded and then compared as text
			validate = "text";
			expectedPostData = StringUtils.urlDecode(expectedPostData.trim());
			sPostdata = StringUtils.urlDecode(sPostdata.trim());
		}
		
		if (validate.equals("xml"))
		{
			//Compare the xml files.
			XmlParser target1 = new XmlParser();
			XmlParser comparison = new XmlParser();
			
			//Validate as XML
			target1.config("ResolveXPathOnSet=false");
			comparison.config("ResolveXPathOnSet=false");
			target1.setInput(sPostdata);
			comparison.setInput(expectedPostData);
			
			// /[1] selects the first element under the document root, so both trees are compared
			// from their root elements.
			target1.setXPath("/[1]");
			comparison.setXPath("/[1]");

			try
			{
				compareXml(target1, comparison, tl.caseSensitive, tl.ignoreOrder);
			}
			catch (SqlException se)
			{
				throw new SqlException("", se.getMessage() + " Lines: " + tl.requestLinesStart + "-" + tl.responseLinesStart + ".");
			}
		}
		else if (validate.equals("json"))
		{
			//Compare the JSON files
			JsonNode2 target1 = new JsonNode2();
			JsonNode2 comparison = new JsonNode2();
			
			//Validate as JSON
			target1.setInput(sPostdata);
			comparison.setInput(expectedPostData);
			
			target1.setXPath("/");
			comparison.setXPath("/");
			
			try
			{
				compareJson(target1, comparison, tl.caseSensitive, tl.ignoreOrder);
			}
			catch (SqlException se)
			{
				throw new SqlException("", se.getMessage() + " Lines: " + tl.requestLinesStart + "-" + tl.responseLinesStart + ".");
			}
		}
		else if (validate.equals("ndjson") || validate.equals("ldjson") || validate.equals("jsonlines") || validate.equals("jsonl")) 
		{
			//Compare the JSON Lines files
			String[] target1 = StringUtils.split(sPostdata, true, "\n");
			String[] comparison = StringUtils.split(expectedPostData, true, "\n");
			if (target1.length != comparison.length)
				throw new HttpRuntimeException("Unable to validate " + tl.validateType + " request.  The number of submitted lines does not match the number of lines in the file.");
			
			for (int i = 0; i < target1.length; i++)
			{
				JsonNode2 json1 = new JsonNode2();
				JsonNode2 json2 = new JsonNode2();
				
				json1.setInput(target1[i]);
				json2.setInput(comparison[i]);
				
				json1.setXPath("/");
				json2.setXPath("/");
				
				try
				{
					compareJson(json1, json2, tl.caseSensitive, tl.ignoreOrder);
				}
				catch (SqlException se)
				{
					throw new SqlException("", se.getMessage() + " Lines: " + tl.requestLinesStart + "-" + tl.responseLinesStart + "; Index: " + i + ".");
				}
			}
		}
		else if (validate.equals("text"))
		{
			//Compare the raw text
			if (tl.encodeRequest)
			{
				//Encode the postdata so it can be compared with the encoded expected text
				sPostdata = (data != null ? StringUtils.encodeBytes(data) : StringUtils.encodeString(sPostdata.trim()));
			}
			else
			{
				//Convert the binary data into a string using the request charset
				String converted = StringUtils.decodeBytes(data, request.getCharset());
				
				// When decoding the bytes gives nothing, the trimmed string form is used instead.
				if (StringUtils.isNullOrEmpty(converted))
					converted = sPostdata.trim();

				sPostdata = converted;
			}
			
			// Raw-data scripts keep their exact whitespace; otherwise the CRLF that
			// extractRequestLines appended is trimmed away before comparing.
			if (request.isRawData() == false)
				expectedPostData = expectedPostData.trim();
			
			boolean match;
			if (tl.caseSensitive)
			{
				match = expectedPostData.equals(sPostdata);
			}
			else
			{
				match = StringUtils.equalsIgnoreCase(expectedPostData, sPostdata);
			}
			
			if (match == false)
				throw new HttpRuntimeException("The submitted request text does not match the expected request text.\r\nSubmitted: " + sPostdata + (".\r\nExpected: " + expectedPostData.trim()));
		}
		else
		{
			throw new HttpRuntimeException("Unable to validate a request of type " + tl.validateType + ". Only XML, JSON, NDJSON, URL and TEXT are currently supported.");
		}
    }
    
    /**
     * Walks both parsers in step from their current XPath positions and throws on the first
     * difference. Element names and prefixes follow caseSensitive, child and attribute counts must
     * be equal, and attributes are found by name and prefix regardless of order. Attribute and
     * element values compare exactly, except that an expected element value of * accepts anything.
     * Each XPath is restored after every child, so the caller's position is unchanged on success.
     */
    private void compareXml(XmlParser target, XmlParser comparison, boolean caseSensitive, boolean ignoreOrder) throws SqlException
    {
		boolean found = false;

		if ((caseSensitive == false && comparison.getElementName().toLowerCase().equals(target.getElementName().toLowerCase()) == false) || (caseSensitive == true && comparison.getElementName().equals(target.getElementName()) == false))
			throw new HttpRuntimeException("Element names do not match. Expected " + comparison.getElementName() + " but found " + target.getElementName());
		
		if ((caseSensitive == false && comparison.getPrefix().toLowerCase().equals(target.getPrefix().toLowerCase()) == false) || (caseSensitive == true && comparison.getPrefix().equals(target.getPrefix()) == false))
			throw new HttpRuntimeException("Prefixes do not match. For element " + comparison.getElementName() + " expected prefix " + comparison.getPrefix() + " but found " + target.getPrefix());
		
		if (comparison.getChildCount() != target.getChildCount())
			throw new HttpRuntimeException("Children count does not match for element " + comparison.getElementName() + ".");
		
		if (comparison.getAttributeCount() != target.getAttributeCount())
			throw new HttpRuntimeException("Attribute count does not match for element " + comparison.getElementName() + ".");
		
		for (int i = 0; i < comparison.getAttributeCount(); i++)
		{
			String name = comparison.getAttributeName(i);
			String prefix = comparison.getAttributePrefix(i);
			String value = comparison.getAttributeValue(i);

			String compareAttributeName = null;
			//Search the attributes in the target to see if there is a matching comparison we are looking for
			String compareAttributePrefix = null;
			String compareAttributeValue = null;
			
			for (int j = 0; j < target.getAttributeCount(); j++)
			{
				// The search ignores case so that a name differing only in case is found and then
				// reported by the case-sensitive checks below rather than as missing.
				if (StringUtils.equalsIgnoreCase(name, target.getAttributeName(j)) && StringUtils.equalsIgnoreCase(prefix, target.getAttributePrefix(j)))
				{
					compareAttributeName = target.getAttributeName(j);
					compareAttributePrefix = target.getAttributePrefix(j);
					compareAttributeValue = target.getAttributeValue(j);
					break;
				}
			}
			if (compareAttributeName == null)
			throw new HttpRuntimeException("Provider missing attribute [" + name + "] for element [" + comparison.getElementName() + "]");
			
			//Case sensitive comparison requires the exact attribute name
			if (caseSensitive == true && name.equals(compareAttributeName) == false)
				throw new HttpRuntimeException("Attributes do not match for element " + comparison.getElementName() + ". Expected attribute named " + comparison.getAttributeName(i) + " but instead found " + target.getAttributeName(i) + ".");

			if (caseSensitive == true && prefix.equals(compareAttributePrefix) == false || caseSensitive == false && StringUtils.equalsIgnoreCase(prefix, compareAttributePrefix) == false)
				throw new HttpRuntimeException("Attribute prefixes do not match for element " + comparison.getElementName() + " attribute " + comparison.getAttributeName(i) + ". Expected prefix " + comparison.getAttributePrefix(i) + " but instead found " + target.getAttributePrefix(i) + ".");
			
			if (value.equals(compareAttributeValue) == false)
				throw new HttpRuntimeException("Attribute values do not match for element " + comparison.getElementName() + " attribute " + comparison.getAttributeName(i) + ". Expected value " + comparison.getAttributeValue(i) + " but instead found " + target.getAttributeValue(i) + ".");

		}
		
		// An expected value of * skips the value check for this element only; its attributes and
		// children are still compared.
		if (comparison.getValue().equals("*"))
			;
		else if (comparison.getValue().equals(target.getValue()) == false)
			throw new HttpRuntimeException("Element values do not match. Expected element " + comparison.getElementName() + " to have value " + comparison.getValue() + ", but instead found " + target.getValue() + ".");

		//Loop through each element in the comparison tree if there are nodes
		for (int i = 0; i < comparison.getChildCount(); i++)
		{
			//Loop it each element in the target
			String sElementComparisonPath = comparison.getXPath();
			String sElementTargetPath = target.getXPath();

			// Children are addressed by 1-based position, for example /[1]/[2] for the second
			// child of the root element.
			comparison.setXPath(sElementComparisonPath + "/[" + (i + 1) + "]");
			// Read before the target moves down, because after setXPath the count would be that
			// child's own children.
			int target_numchildren = target.getChildCount();
			target.setXPath(sElementTargetPath + "/[" + (i + 1) + "]");
			
			// The target is searched only when the same-position child has another name; the first
			// child whose name matches, ignoring case, is compared, so repeated names resolve to
			// their first occurrence.
			if (ignoreOrder)
			{
				found = false;
				
				//This is a child level
				if (StringUtils.equalsIgnoreCase(target.getElementName(), comparison.getElementName()) == false)
				{
					for (int j = 0; j < target_numchildren; j++)
					{
						target.setXPath(sElementTargetPath + "/[" + (j + 1) + "]");
						if (StringUtils.equalsIgnoreCase(target.getElementName(), comparison.getElementName()))
						{
							found = true;
							break;
						}
					}
					
					if (found == false)
						throw new HttpRuntimeException("Element name not found in submitted xml. Expected " + comparison.getElementName() + " but could not find it.");
				}
			}
			
			compareXml(target, comparison, caseSensitive, ignoreOrder);
			comparison.setXPath(sElementComparisonPath);
			target.setXPath(sElementTargetPath);
		}
	}
    
    /**
     * Same recursive walk as compareXml for JsonNode2 trees, without prefixes, attributes or the *
     * wildcard. Names follow caseSensitive, but values always compare exactly, and both paths are
     * restored after each child.
     */
    private void compareJson(JsonNode2 target, JsonNode2 comparison, boolean caseSensitive, boolean ignoreOrder) throws SqlException
    {    	
		if ((caseSensitive == false && comparison.getElementName().toLowerCase().equals(target.getElementName().toLowerCase()) == false) || (caseSensitive == true && comparison.getElementName().equals(target.getElementName()) == false))
			throw new HttpRuntimeException("Element names do not match. Expected " + comparison.getElementName() + " but found " + target.getElementName());
		
		if (comparison.getChildCount() != target.getChildCount())
			throw new HttpRuntimeException("Children count does not match for element " + comparison.getElementName() + ".");
		
		if (comparison.getValue().equals(target.getValue()) == false)
			throw new HttpRuntimeException("Element values do not match. Expected element " + comparison.getElementName() + " to have value " + comparison.getValue() + ", but instead found " + target.getValue() + ".");

		//Loop through each element in the comparison tree if there are nodes
		for (int i = 0; i < comparison.getChildCount(); i++)
		{
			//The target is navigated with its own path
			String sElementComparisonPath = comparison.getXPath();
			String sElementTargetPath = target.getXPath();

			comparison.setXPath(sElementComparisonPath + "/[" +  (i + 1) + "]");
			target.setXPath(sElementTargetPath + "/[" + (i + 1) + "]");
			
			// Under ignoreOrder the target is searched when the same-position child has another
			// name, or when both are unnamed and their values differ ignoring case. The first
			// target child whose name matches decides: a value equal ignoring case is used for the
			// recursive compare, and a different value fails at once.
			if (ignoreOrder && (!target.getElementName().equalsIgnoreCase(comparison.getElementName()) || (target.getElementName().equals("") && comparison.getElementName().equals("") && StringUtils.equalsIgnoreCase(target.getValue(), comparison.getValue()) == false)))
			{
				target.setXPath(sElementTargetPath);
				
				//This is a child level
				for (int j = 0; j < target.getChildCount(); j++)
				{
					target.setXPath(sElementTargetPath + "/[" + (j + 1) + "]");
					if (target.getElementName().equalsIgnoreCase(comparison.getElementName()))
					{
						//We may have a second child with the same element name. We need to match the value to components belong to the same parent
						if (StringUtils.equalsIgnoreCase(target.getValue(), comparison.getValue()))
							break;
						
						throw new HttpRuntimeException("Element values do not match. Expected element " + comparison.getElementName() + " to have value " + comparison.getValue() + ", but instead found " + target.getValue() + ".");
					}
					
					target.setXPath(sElementTargetPath);
				}
			}
			
			compareJson(target, comparison, caseSensitive, ignoreOrder);
			comparison.setXPath(sElementComparisonPath);
			target.setXPath(sElementTargetPath);
		}
	}
    
    /**
     * Replaces the quoted oauth_timestamp, oauth_nonce and oauth_signature values with fixed
     * placeholders; the lazy match stops at the first closing quote, so the neighbouring
     * parameters are kept.
     */
    private String maskOAuth(String request)
	{
		request = StringUtils.replaceRegex(request, "oauth_timestamp=\"\\d*?\"", "oauth_timestamp=\"TIMESTAMP\"");
		request = StringUtils.replaceRegex(request, "oauth_nonce=\".*?\"", "oauth_nonce=\"NONCE\"");
		request = StringUtils.replaceRegex(request, "oauth_signature=\".*?\"", "oauth_signature=\"CONSTANT_SIGNATURE\"");
		
		return request;
	}
}
