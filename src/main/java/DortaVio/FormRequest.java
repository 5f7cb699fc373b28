/*
 * Form-submission request built on ProtocolRequest. It keeps an ordered list of FormVar name/value
 * pairs and turns them into a request body or a URL query according to encodingType. executeAction
 * sends action 0 to submitDefault, 1 to a form post and 2 to a reset, and it guards 1 and 2 with
 * stateLock so only one runs at a time. Callbacks from the protocol layer go on to the owner when
 * the owner is a ProtocolHandler.
 */
package DortaVio;

import java.util.Vector;

public class FormRequest extends ProtocolRequest {
	/**
	 * Non-zero while action 1 or 2 runs; read and written only under stateLock.
	 */
	private int activeAction = 0;
	/**
	 * 0 is url-encoded, 1 is multipart and 2 appends a query string to the URL; see
	 * setEncodingType.
	 */
	private int encodingType = 0;
	private Vector variables = new Vector();
	private MultipartBody formWriter = null;
	private ProtocolHandler listener = null;

	public FormRequest(Object owner, Object context) {
		super(owner, context);
		
		if (owner instanceof ProtocolHandler)
		{
			this.listener = (ProtocolHandler) owner;
		}

		formWriter = new MultipartBody(null, context);
		formWriter.setBufferSize(-1);
	}

	@Override
	public void close(boolean close) {
		// The multipart writer is disposed before the superclass closes the request.
		if (formWriter != null) {
			formWriter.dispose();
		}

		super.close(close);
	}

	public void addVariable(String name, String value) throws AsnException {
		variables.add(new FormVar(name, value));
	}

	@Override
	public void submit() throws AsnException {
		executeAction(0);
	}

	@Override
	public void reset() throws AsnException {
		executeAction(2);
	}

	public void postForm() throws AsnException {
		executeAction(1);
	}

	public void postToUrl(String url) throws AsnException
	{
		setUrl(url);
		executeAction(1);
	}

	/**
	 * Encoded name=value pairs are joined by '&' with no trailing separator, so three variables
	 * give two '&' and no variables give an empty string.
	 */
	private String buildQueryString() throws AsnException {
		// encode each variable name and value
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < getVariableCount(); i += 1) {
			FormVar var = getVariable(i);
			sb.append(StringUtils.encode(3, var.getName()));
			sb.append('=');
			sb.append(StringUtils.encode(3, var.getValue()));
			if (i < getVariableCount() - 1) {
				sb.append('&');
			}
		}

		return sb.toString();
	}

	@Override
	protected String config(RequestOption option) 
		throws AsnException 
	{
		// Reading this option reports false, and setting it returns an empty string; every other
		// option goes to the superclass.
		if (option.matches("usePlatformURLEncoder")) {
			if (option.isQuery()) {
				return String.valueOf(false);
			}
			return "";
		}
		
		return super.config(option);
	}

	@Override
	public void get(String url) throws AsnException
	{
		setUrl(url);
		super.sendRequest(1);
	}

	@Override
	public void put(String url) throws AsnException
	{
		setUrl(url);
		super.sendRequest(3);
	}

	@Override
	public void post(String url) throws AsnException
	{
		setUrl(url);
		super.sendRequest(2);
	}

	@Override
	public void head(String url) throws AsnException
	{
		setUrl(url);
		super.sendRequest(6);
	}

	public void executeAction(int action) throws AsnException {
		if (action == 0) {
			submitDefault();
		} else {
			// The busy check and the claim share one lock, so two threads cannot both start an
			// action; ensureIdle runs before the claim.
			synchronized (stateLock) {
				if (activeAction != 0) {
					throw new AsnException(143, "Busy performing other action.");
				}

				ensureIdle();
				activeAction = action;
			}

			try {
				// A reset clears all variables, sends request code 4 and restores the url-encoded
				// content type.
				if (action == 2) {
					variables.clear();

					formWriter.setMode(5);
					super.sendRequest(4);

					setEncodingType(0);
				} else {
					switch (encodingType) {
					case 0:
						{
							// For a url-encoded form the query string becomes the body, sent with
							// the same request code post() uses.
							setRequestBody(StringUtils.toBytes(buildQueryString()));
							super.sendRequest(2);
						}
						break;

					case 1:
						{
							// Each FormVar becomes its own part, with its value as data and a
							// Content-Disposition header naming it; the content type then carries
							// the writer's boundary in quotes.
							formWriter.setMode(5);

							// create mime variables from form variables
							Vector vars = formWriter.getParts();
							for (int i = 0; i < getVariableCount(); i++) {
								FormVar formVar = getVariable(i);

								formVar.setData(StringUtils.toBytes(formVar.getValue()));

								// create content header containing variable name
								formVar.setEncoding(0);
								
								formVar.setHeaders("Content-Disposition: form-data; name=\"" + formVar.getName() + "\"" + "\r\n");

								// add the variable to the mime variable array
								vars.add(formVar);
							}

							formWriter.setMode(4);
							setContentType("multipart/form-data; boundary=\"" + formWriter.getBoundary() + '\"');

							// create a stream and submit
							setRequestBody(formWriter.getContent());
							super.sendRequest(2);
						}
						break;

					case 2:
						{
							String baseUrl = getUrl();
							// When the URL already holds '?' the query is joined with '&', so a
							// URL ending ?x=1 plus a=1 gives ?x=1&a=1. The finally block restores
							// the original URL even if sending fails.
							setUrl(baseUrl + (baseUrl.indexOf('?') >= 0 ? '&' : '?') + buildQueryString());
							try {
								super.sendRequest(1);
							} finally {
								setUrl(baseUrl);
							}
						}
						break;
					}
				}
			} finally {
				synchronized (stateLock) {
					// Cleared in finally, so a failed send does not leave the request marked busy.
					activeAction = 0;
				}
			}
		}
	}

	/**
	 * Values other than 0, 1 and 2 are stored without changing the content type, and executeAction
	 * then sends nothing for them.
	 */
	public void setEncodingType(int value) throws AsnException {
		encodingType = value;

		switch (encodingType) {
		case 0:
			setContentType("application/x-www-form-urlencoded");
			break;

		case 1:
			setContentType("multipart/form-data");
			break;

		case 2:
			setContentType("");
			break;
		}
	}

	public int getEncodingType() {
		return encodingType;
	}

	public FormVar getVariable(int index) throws AsnException {
		ensureVariable(index);
		return (FormVar) variables.elementAt(index);
	}

	/**
	 * An out-of-range index throws AsnException 202, and a null slot is filled with an empty
	 * FormVar, so getVariable never returns null.
	 */
	void ensureVariable(int index) throws AsnException {
		if (index < 0 || index >= variables.size()) {
			throw new AsnException(202, "Invalid FormVarIndex.");
		}

		if (variables.elementAt(index) == null) {
			variables.setElementAt(new FormVar(), index);
		}
	}

	public Vector getVariables() {
		return variables;
	}

	public int getVariableCount() {
		return variables.size();
	}

	@Override
	public void onMessage(int msgCode, String msgLevel) {
		if (listener != null)
		{
		    listener.handleMessage(msgCode, msgLevel);
		}
	}

	@Override
	public void onEvent(String name, int rowNumber, String value, String datatype) {
		if (listener != null)
		{
			listener.handleEvent(name, rowNumber, value);
		}
	}

	@Override
	public void onFlags(String errProcName, boolean[] errCode) {
		if (listener != null)
		{
			listener.handleFlags(errProcName, errCode);
		}
	}

	@Override
	public void onStatus(int dataMode, String messageText) {
		// The superclass handles the status first, then the listener is told.
		super.onStatus(dataMode, messageText);
		if (listener != null)
		{
			listener.handleStatus(dataMode, messageText);
		}
	}

	@Override
	public void onField(String name, String value) {
		// Field and record callbacks are forwarded only while no responseTarget is set.
		if (listener != null && responseTarget == null)
		{
			listener.handleField(name, value);
		}
	}

	@Override
	public void onRecord(String name, String value, String sizeStr, String status,
		String errorMsg, boolean errCldcls) {
		if (listener != null && responseTarget == null)
		{
			listener.handleRecord(name, value, sizeStr, status, errorMsg, errCldcls);
		}
	}

	@Override
	public void onCode(int dfn_valu) {
		if (listener != null)
		{
			listener.handleCode(dfn_valu);
		}
	}

	@Override
	public void onBlock(int resultIndex, long bytesRemaining, byte[] bodyBuffer) {
		if (listener != null)
		{
			// The progress value passed on is computed from the result entry at resultIndex.
			listener.handleBlock(resultIndex, bytesRemaining, results[resultIndex].progressOf(bytesRemaining), bodyBuffer);
		}
	}

	@Override
	public void onCount(int resultIndex) {
		if (listener != null)
		{
			listener.handleCount(resultIndex);
		}
	}

	@Override
	public void onWarning(int dataMode, String messageText) {
		if (listener != null)
		{
			listener.handleWarning(dataMode, messageText);
		}
	}

	@Override
	public void onDetail(int tokenFile, String procLocalID, String newValue) {
		if (listener != null)
		{
			listener.handleDetail(tokenFile, procLocalID, newValue);
		}
	}

	@Override
	public void onTagged(String dbExecutable, int hasTitle, String aID) {
		if (listener != null)
		{
			listener.handleTagged(dbExecutable, hasTitle, aID);
		}
	}	
}
