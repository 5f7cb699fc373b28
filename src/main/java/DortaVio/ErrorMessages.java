/*
 * Holds message templates as constants and a shared translator instance. The static helpers pass
 * that instance, an error code and the message id, which is the template text itself, to
 * Translations to format text or create a SqlException. translate returns a replacement from the
 * messages map only for the translation marker.
 */
package DortaVio;

import java.util.Hashtable;

public class ErrorMessages implements Translator {
	public static final String OVERRIDE_REQUIRED 								= "You must override this method.";
	public static final String UNSUPPORTED_SQL 									= "The SQL statement '{0}' is not supported.";
	public static final String CONNECTION_PROPERTY_REQUIRED 					= "{0} connection property is required.";
	public static final String COLUMN_REQUIRED 									= "Column [{0}] is required";
	public static final String OPERATOR_NOT_SUPPORTED 							= "Operator {0} not supported";
	public static final String OAUTH_TOKEN_MISSING = "You must provide the OAuth access token. Refer to the help documentation to obtain the access token.";
	public static final String CREDENTIALS_REQUIRED = "Username and Password must be specified.";
	public static final String REQUEST_TIMED_OUT = "Request timed out. Either there is a server issue, or you've entered wrong credentials or wrong callback url.";
	public static final String COLUMNS_REQUIRED_FOR_OPERATION 					= "Columns {0} are required for a {1} operation on table {2}.";
	public static final String TABLE_NOT_SUPPORTED 								= "'{0}' is not supported by this table";
	public static final String INVALID_PROPERTY_VALUE 							= "The specified value: [{0}] is not valid for property: [{1}].";
	public static final String TRANSFORM_NOT_FOUND								= "The transform id: {0}, does not exist.";
	
	protected ErrorMessages() {
		// Instance field initializers run before this body, so the null initializer of messages is
		// overwritten here.
		messages = new Hashtable<String, String>();
	}

	public static String formatMessage (String messageId, Object[] args) {
		return Translations.format(instance, messageId, args);
	}
	
	/**
	 * The same as createErrorWithArgs with an empty argument array.
	 */
	public static SqlException createError(String code, String messageId) {
		return createErrorWithArgs(code, messageId, new Object[0]);
	}
	
	public static SqlException createErrorWithArgs(String code, String messageId, Object[] args) {
		return Translations.createException(instance, code, messageId, args);
	}
	
	/**
	 * Uses the fixed code "500" and accepts the arguments as varargs.
	 */
	public static SqlException createErrorCode(String messageId, Object... args) {
		return Translations.createException(instance, "500", messageId, args);
	}
	
	/**
	 * Shared instance that every static helper passes to Translations.
	 */
	public static ErrorMessages instance = new ErrorMessages();
	private Hashtable<String, String> messages = null;

	@Override
	public String translate(String marker, String message) {
	    String translated = message;

	    // Only messages carrying the translation marker are looked up.
	    if (marker.equals(Translations.TRANSLATION_MARKER)) { 
		    // The lookup key is the message text itself.
		    String customTranslation = messages.get(message);
		    
		    // A missing or empty translation keeps the original message.
		    if (!StringUtils.isEmpty(customTranslation))
		    	translated = customTranslation;
	    }

	    return translated;
	}
}
