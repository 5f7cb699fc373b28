/*
 * Runs an HTTP request for a query and streams the response into a format writer. execute loads
 * settings from the context, builds the writer, sets content-type and authorization headers, sends
 * the URL, and then runRequest executes the request and checks for errors. During the transfer,
 * listener callbacks keep a prefix of the body for error reporting. They decode the bytes with the
 * charset from the Content-Type header or the context and pass the characters to the writer, which
 * is finished when the transfer ends. Callback errors are stored in a shared field and raised
 * afterward by checkError.
 */
package DortaVio;

import java.util.ArrayList;

public class RequestHandler extends OperationBase implements HttpEventListener, ResponseHandler, DataListener, StreamConsumer, ContextConsumer {

	/**
	 * Exceptions inside listener callbacks are not thrown from the callback; they are stored here
	 * and thrown later by checkError.
	 */
	protected Exception error = null;
	protected DynamicByteBuffer responseBuffer = new DynamicByteBuffer();
	/**
	 * The limit is checked before each append, so a whole chunk is added while the buffer is under
	 * it: 1000 bytes held plus a 500-byte chunk gives 1500.
	 */
	private int bufferLimit = 1024;
	public FormatWriterBase responseReader;
	public HttpRequestMessage headers;
	public HttpRequest executor;
	private CharStreamDecoder charDecoder;
	
	public class RequestException extends SqlException {
		public RequestException(String code, String message) {
			super(code, message);
		}
		
	}
	
	public RequestHandler(QueryContext2 context, FormatWriterBase reader) {
		this.context = context;
		responseReader = reader;

		initDecoder();
	}
	
	public RequestHandler() {

		initDecoder();
	}
	
	public RequestHandler(QueryContext2 context) throws SqlException {
		this.context = context;
		if (context.getObject("OpSettings") != null) {
			headers = (JsonOpSettings)context.getObject("OpSettings");
		}else {
			headers = new JsonOpSettings();
		}
		responseReader = createReader();
		initDecoder();
	}
	
	@Override
	public void execute() throws SqlException
	{
		// The settings object is shared through the context under "OpSettings"; runRequest removes
		// that entry when it finishes.
		if (context.getObject("OpSettings") != null) {
			headers = (JsonOpSettings)context.getObject("OpSettings");
		}else {
			headers = new JsonOpSettings();
		}

		// A failure to load options is stored rather than thrown, so the request still runs and
		// the error surfaces at runRequest's final checkError.
		try {
			((JsonOpSettings)headers).loadOptions(context.getOptions());
			context.setObject("OpSettings", headers);
		} catch (Exception ex) {
			error = ex;
		}  

		responseReader = createReader();
		
		((JsonOpSettings)headers).setViewOptions(responseReader.getViewOptions());
		
		// connect must come before runRequest, because sendUrl creates the executor that
		// runRequest uses.
		connect(((JsonOpSettings)headers).getUrl(), headers.getOptionsUrl());
			
		if (((JsonOpSettings)headers).isCallbackEnabled() && responseReader != null)
			responseReader.writeObject(this);

		// The decoder is rebuilt after the writer is created, so the new writer also receives the
		// charset.
		initDecoder();
		runRequest(((JsonOpSettings)headers).getFormData());
		
	}

	public void connect(String url, String optionsUrl) throws SqlException {
		
		applyOptions(optionsUrl);
		
		sendUrl(url);
		
	}
	
	public void runRequest(String formData) throws SqlException {

    	try {
    	
    		executor.execute(formData);    		
    		
    	} catch (SqlException ex) {  
    		
    		// FatalTestException passes straight through, while other SqlExceptions go to
    		// checkError, which rethrows them.
    		if (ex instanceof FatalTestException)
    			throw ex;
    		
    		checkError(ex);
    		
			if (error instanceof RequestException)
				error = null;

    	} finally {

    		// Runs on success and failure alike: the shared settings are removed from the context
    		// and the executor is reset.
    		context.setObject("OpSettings", (Object) null);
    		executor.reset();   		

    	}    	
    	
    	// With no stored error, this still checks the writer's error handler or the buffered body
    	// for a server error.
    	checkError(error);
		
	}

	public String fetchText(String url) throws SqlException {
		
		return fetchTextWithCharset(url, "utf-8");
		
	}
	
	public String fetchTextWithCharset(String url, String charset) throws SqlException {
		String result = null;
		
    	try {
    		
    		ChannelSink reader = new ChannelSink();
    		// The whole response is read as one string in the given charset, bypassing the format
    		// writer.
    		result = reader.readString(executor, url, charset);
    		
    	} catch (SqlException ex) {    		

    		if (ex instanceof FatalTestException)
    			throw ex;
    		
    		checkError(ex);
    		
    	} finally {
    		executor.reset();
    	}  
    	
    	checkError(error);
    	return result;
	}
	
	public byte[] fetchBytes(String url) throws SqlException {
		
		byte[] result = null;
		
    	try {
    		
    		ChannelSink reader = new ChannelSink();
    		result = reader.readBytes(executor, url);
    		
    	} catch (SqlException ex) {
    		
    		if (ex instanceof FatalTestException)
    			throw ex;
    		
    		checkError(ex);
    		
    	} finally {
    		executor.reset();
    	}      	    	
    	    	
    	checkError(error);
    	return result;			
	}
	
	/**
	 * Must run before sendUrl or sendBytes, because the HttpRequest is built from these headers.
	 */
	public void applyOptions(String optionsUrl) throws SqlException
	{
		if (headers == null)
			headers = new JsonOpSettings(); 

		headers.setOptions(context.getOptions());
		headers.setOptionsUrl(optionsUrl);
		headers.setActive(true);
		// A log writer is attached only when the context holds a DbConnection under "connection".
		if (context.getObject("connection") instanceof DbConnection) headers.setLogWriter(((DbConnection)context.getObject("connection")).getLogWriter());

		applyContentType();		
		applyAuthorization();

	}
	
	public void sendUrl(String url) throws SqlException
	{
		
		executor = new HttpRequest(headers);

		executor.setListener(this);
		executor.sendRequest(url);

	}
	
	public void sendBytes(byte[] reqData) throws SqlException {
		
    	executor = new HttpRequest(headers);
    	
		executor.setListener(this);
		
		executor.sendData(reqData);		

	}
	
	public void readResponse() {
		try {
			responseReader.finish();
		} catch (SqlException ex) {
			error = ex;
		}		
	}

	public void setBufferLimit(int size) {
		bufferLimit = size;
	}

	public int getBufferLimit() {
		return bufferLimit;
	}
	
	public void applyContentType() throws SqlException {

		// JSON formats, including RAW, get JSON accept and content types, and XML formats get XML
		// types; any other format leaves both headers unchanged.
		FlattenMode formatType = ((JsonOpSettings)headers).getFormat();
		
		if (formatType == FlattenMode.JSON || formatType == FlattenMode.JSON_STREAM ||
		    formatType == FlattenMode.JSON_STREAM_AGGREGATES || formatType == FlattenMode.JSON_STREAM_FLATTEN ||
		    formatType == FlattenMode.JSON_STREAM_INDEXED || formatType == FlattenMode.JSON_STREAM_ROW
		    || formatType == FlattenMode.RAW) {
			headers.setAcceptType("application/json");
			headers.setContentType("application/json");
		} else if (formatType == FlattenMode.XML || formatType == FlattenMode.XML_STREAM ||
					formatType == FlattenMode.XML_STREAM_AGGREGATES || formatType == FlattenMode.XML_STREAM_FLATTEN ||
					formatType == FlattenMode.XML_STREAM_INDEXED) {
			headers.setAcceptType("application/xml");
			headers.setContentType("application/xml");
		}
			
	}

	public FormatWriterBase createReader() throws SqlException {
		FormatWriterBase reader = FormatWriterBase.createWriter(((JsonOpSettings)headers).getFormat(), context);
		if (((JsonOpSettings)headers).isCallbackEnabled())
			reader.writeObject(this);

		return reader;
	}

	
	/**
	 * Checks run in a fixed order. A passed exception comes first: a SqlException is rethrown as
	 * is, and any other is wrapped with code "ExecuteRequest". Next, if the writer has an error
	 * handler, only its error counts. Otherwise, at writer depth 0 or 1, the buffered body is
	 * translated and thrown with code "500" if it yields a message.
	 */
	public void checkError(Exception ex) throws SqlException {
		
			if (ex != null) { 
				if (ex instanceof SqlException)
					throw (SqlException)ex;
				
				throw new SqlException("ExecuteRequest", StringUtils.getMessage(ex));
			}
		
		if (responseReader.errorHandler != null) {
			SqlException resEx = responseReader.errorHandler.getError();

			if (resEx != null) {
				throw new SqlException("ExecuteRequest", StringUtils.getMessage(resEx));
			} else {
				return;
			}
			
		}
					
			// This reports the error in the body of the response, if 
			// it looks like an error.
			if (responseReader.depth == 0 || responseReader.depth == 1) {

				HttpErrorTranslator converter = new HttpErrorTranslator(executor.getResponse(), headers);
				converter.setEnabled(true);
				converter.setBody(responseBuffer.copyBytes());

				// When the "__httptestfile" property is set, the buffer is cleared after the copy
				// is taken.
				if (!(StringUtils.isNullOrEmpty(context.getProperty("__httptestfile"))))
					responseBuffer.clear();

				if (!(StringUtils.isNullOrEmpty(converter.getMessage())))
				{
					SqlException ex2 = new SqlException("500", converter.getMessage());
					throw ex2;
				}
			}

	}

	/**
	 * "token" is tried first, then "authtoken", and either gives a Bearer header. Otherwise basic
	 * scheme with a user or password gives Basic with base64 of "user:password". Any other case is
	 * an error unless authscheme is "none".
	 */
	public void applyAuthorization() throws SqlException {

		String token = context.getProperty("token");
		
		if (StringUtils.isNullOrEmpty(token)) 
			token = context.getProperty("authtoken");
		
		String username = context.getProperty("user");
		String password = context.getProperty("password");

		boolean basic = StringUtils.equalsIgnoreCase(context.getProperty("authscheme"), "basic");

		if (!(StringUtils.isNullOrEmpty(token)))  {
				headers.setAuthorization("Bearer " + token);
			} else if (basic && (username != null || password != null)) {
				// String concatenation turns a missing part into the text null: user "a" with no
				// password encodes "a:null".
				headers.setAuthorization("Basic " + StringUtils.base64Encode(username + ":" + password));
			} else if (!StringUtils.equalsIgnoreCase(context.getProperty("authscheme"), "none")) {

				if (basic)
					throw ErrorMessages.createError("500", "Username and Password must be specified.");
				else
					throw ErrorMessages.createError("500", "You must provide the OAuth access token. Refer to the help documentation to obtain the access token.");
			}
	}

	
	@Override
	public void onEndTransfer(int eventType) {

		// Only event type 1 finishes the writer, and a failure to finish is stored for checkError.
		if (eventType == 1) {
			readResponse();			
		}
		
	}
	
	@Override
	public void onStatus(String optionName, int optionType, String optionValue) {

	}
	@Override
	public void onConnected(int optionType, String optionValue) {

	}
	@Override
	public void onResponseStatus(String optionName, int optionType, String optionValue) {

	}
	@Override
	public void onDisconnected(int optionType, String optionValue) {

	}
	@Override
	public void onError(int optionType, String optionValue) {

	}
	

	@Override
	public void onHeader(String headerName, String headerValue) {
		
		if (StringUtils.equalsIgnoreCase(headerName, "Content-Type")) {
			responseReader.writeString(headerValue);
			
			// must normalize charset names
			if (headerValue.toLowerCase().contains("charset")) {
				
				// For "text/html; charset=ISO-8859-1", the index of "charset" plus 7 skips the
				// word and plus 1 skips the '=', leaving "ISO-8859-1"; anything from a ';' on is
				// then dropped.
				String newCharset = headerValue.substring(headerValue.toLowerCase().indexOf("charset") + 7 + 1);
				
				if (newCharset.contains(";"))
					newCharset = newCharset.substring(0, newCharset.indexOf(";"));
				
				String charsetName = StringUtils.normalize(newCharset);

				try {
					charDecoder = new CharStreamDecoder(charsetName, this);
					if (responseReader instanceof CharsetWriter)
						((CharsetWriter) responseReader).setCharset(charsetName);
					
				} catch (Exception ex) {
					// If the header's charset cannot be used, the failure is logged at level 3
					// where a connection exists, and decoding falls back to the context charset or
					// utf-8.
					try {
						((DbConnection)context.getObject("connection")).getLogWriter().log(3, "300", ex);
					} catch (Exception e) {
					}
					initDecoder();
				}
				
			}		
			
		}

	}

	@Override
	public void onLog(int optionType, String optionValue, String optionName) {

	}
	@Override
	public void onRedirect(String optionName, boolean[] optionValue) {

	}
	@Override
	public void onSetCookie(String optionName, String optionValue, String additionalValue,
			String optionType, String previousValue, boolean isSecure) {

	}
	@Override
	public void onServerAuthentication(byte[] content, String name, String type, String format,
			boolean[] details) {

	}
	@Override
	public void onSecurityStatus(String optionName) {

	}
	@Override
	public void onStartTransfer(int optionType) {

		// Clearing at the start means error translation sees only this response's body.
		responseBuffer.clear();
		
	}
	
	@Override
	public void onTransfer(int level, long size, int param3, byte[] content) {
		
		// Only level-1 chunks are handled, and none after an error is stored. The decoder sends
		// characters back through onCharacters into the writer.
		if (level == 1 && error == null) { 
			try {
				if (responseBuffer.length() < bufferLimit) 
					responseBuffer.appendBytes(content);

				charDecoder.decode(content, 0, content.length);

			} catch (Exception ex) {
				error = ex;
			}
		}
	}

	@Override
	public void onCharacters(char[] array, int start, int end) throws Exception {

		responseReader.writeChars(array, start, end);
		
	}

	@Override
	public void attachContext(QueryContext2 request) throws SqlException {

		// Only the session is taken from the attached context; the stored context field is not
		// replaced.
		super.setSession(request.getSession());
		
	}
	
	public String getResponseText() throws SqlException {
		return responseBuffer.takeUtf8String();
	}
	
	public String getResponseFormat() {			
		return responseReader.getName();
	}
	
	/**
	 * The context's "charset" property takes priority over utf-8, and a failure to read it is
	 * ignored. The writer's charset is kept in step with the decoder.
	 */
	private void initDecoder() {
		
		String charSet = "utf-8";

		if (context != null)
			try {
				String tmp = context.getProperty("charset");
				if (!StringUtils.isNullOrEmpty(tmp))
					charSet = tmp;
			} catch (SqlException e) {
			}
			
		charDecoder = new CharStreamDecoder(charSet, this);
		if (responseReader instanceof CharsetWriter)
			((CharsetWriter) responseReader).setCharset(charSet);
		
	}

	@Override
	public void onRows(ArrayList<PropertyBag> list) throws SqlException {
		
	}
}
