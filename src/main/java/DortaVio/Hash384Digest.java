/*
 * Sets up a LongDigest that produces 384 bits, loading its eight 64-bit state words in initState.
 * Both the constructor and clone depend on that method, and the constructor ignores any exception
 * it throws.
 */
package DortaVio;

public class Hash384Digest extends LongDigest
{

	/**
	 * Standard constructor
	 */
	public Hash384Digest()
	{
		digestBits = 384;
		try
		{
			initState();
		}
		catch (Exception e)
		{
			//ignore
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Hash384Digest d = new Hash384Digest();
		copyState(d);
		return d;
	}

	/*
	 * (non-Javadoc)
	 * @see DortaVio.LongDigest#initState()
	 */
	@Override
	public void initState() throws TlsException
	{
		// The base initialisation runs before the eight assignments below, so these values are the
		// ones left in state.
		super.initState();
		// SHA-384 initial hash values
		state[0] = 0xcbbb9d5dc1059ed8L;
		state[1] = 0x629a292a367cd507L;
		state[2] = 0x9159015a3070dd17L;
		state[3] = 0x152fecd8f70e5939L;
		state[4] = 0x67332667ffc00b31L;
		state[5] = 0x8eb44a8768581511L;
		state[6] = 0xdb0c2e0d64f98fa7L;
		state[7] = 0x47b5481dbefa4fa4L;
	}

}
