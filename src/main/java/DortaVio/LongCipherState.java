package DortaVio;

/**
 * A LongDigest set to 224 output bits whose initState loads its own eight 64-bit state words after
 * the parent's setup.
 */
public class LongCipherState extends LongDigest {

	public LongCipherState(){
		super();
		this.digestBits = 224;
		try {
			// initState runs after digestBits is set, and any exception from it is caught here.
			initState();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Cloning builds a fresh instance and then copies this digest's running state into it.
		LongCipherState copy = new LongCipherState();
		copyState(copy);
		return copy;
	}

	@Override
	public void initState() throws TlsException {
		super.initState();

		state[0] = -8341449602262348382L;
		state[1] = 8350123849800275158L;
		state[2] = 2160240930085379202L;
		state[3] = 7466358040605728719L;
		state[4] = 1111592415079452072L;
		state[5] = 8638871050018654530L;
		state[6] = 4583966954114332360L;
		state[7] = 1230299281376055969L;
	}
	
}
