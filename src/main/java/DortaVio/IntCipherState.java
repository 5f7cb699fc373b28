package DortaVio;

/**
 * A Sha256Digest set to a 224-bit length whose init loads its own eight state words after the
 * parent's init.
 */
public class IntCipherState extends Sha256Digest{

	public IntCipherState(){
		super();
		this.digestLength = 224;
		try {
			// init runs only after digestLength is set, and any exception it throws is caught
			// here.
			init();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is a fresh instance with its own starting state, which copyInto then overwrites
		// with this one's.
		IntCipherState copy = new IntCipherState();
		copyInto(copy);
		return copy;
	}

	@Override
	public void init() throws ResetException {
		super.init();

		hashState[0] = 0xc1059ed8;
		hashState[1] = 0x367cd507;
		hashState[2] = 0x3070dd17;
		hashState[3] = 0xf70e5939;
		hashState[4] = 0xffc00b31;
		hashState[5] = 0x68581511;
		hashState[6] = 0x64f98fa7;
		hashState[7] = 0xbefa4fa4;
	}

	
}
