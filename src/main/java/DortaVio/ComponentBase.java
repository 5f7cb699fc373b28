package DortaVio;

/**
 * Base of the document components: the object that created them, the error
 * kept from an event handler, and the configuration requests.
 */
abstract class ComponentBase {

	protected static final byte[] EMPTY_BYTES = new byte[0];

	protected Object creator;
	/** An error raised while handling an event, thrown by the operation afterwards. */
	protected ArchiveException pendingError = null;

	protected ComponentBase(Object creator) {
		this.creator = creator;
	}

	/**
	 * Gets or sets a configuration setting: "Name" returns the value,
	 * "Name=Value" sets it.
	 */
	public String config(String setting) throws ArchiveException {
		return handleProperty(new PropertyRequest(setting));
	}

	/** Handles a configuration request; the base class knows no setting. */
	protected String handleProperty(PropertyRequest request) throws ArchiveException {
		throw new ArchiveException(201, "Unknown configuration setting: " + request.getName());
	}
}
