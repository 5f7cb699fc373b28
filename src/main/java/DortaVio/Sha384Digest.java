package DortaVio;

/** SHA384 variant of AbstractHmac. */
public class Sha384Digest extends AbstractHmac
{
	/** Creates an instance without a key.
	 * @throws PaddingException */
	public Sha384Digest() throws PaddingException
	{
		this( null );
	}

	/** Creates an instance with the specified key.
	 * @param key the key
	 * @throws PaddingException */
	public Sha384Digest( byte[] key ) throws PaddingException
	{
		// The base class receives the algorithm name "SHA384", without a hyphen, and the key as
		// given, including null.
		super( "SHA384", key );
	}
}
