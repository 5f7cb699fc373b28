package DortaVio;

/**
 * Base of the writer components: the object that created them, the character encoding of the
 * output, their configuration settings, and where they report errors.
 */
public abstract class BaseWriter extends ComponentBase
{
	private String encoding = "utf-8";

	protected BaseWriter(Object owner)
	{
		super(owner);
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	/** Handles a configuration request through {@link #resolveProperty}. */
	@Override
	protected String handleProperty(PropertyRequest request)
	{
		return resolveProperty(new Property(request.getName() + (request.isGet() ? "" : "=" + request.getValue())));
	}

	/**
	 * Gets or sets a setting; the base class knows Encoding.
	 *
	 * @return the value for a request that asks, else "".
	 */
	protected String resolveProperty(Property property) throws WriteException
	{
		if (property.isNamed("Encoding"))
		{
			if (property.isEmpty())
				return encoding;
			setEncoding(property.getString());
			return "";
		}
		throw new WriteException(201, "Unknown configuration setting: " + property.getName());
	}

	/** Reports an error of the writer; the base class throws it. */
	public void reportError(int code, String message)
	{
		throw new WriteException(code, message);
	}
}
