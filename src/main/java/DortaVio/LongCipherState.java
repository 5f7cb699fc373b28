package DortaVio;

public class LongCipherState extends Sha512Digest{

	public LongCipherState(){
		super();
		this.hashBits = 224;
		try {
			init();
		} catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		LongCipherState copy = new LongCipherState();
		copyInto(copy);
		return copy;
	}

	@Override
	public void init() throws DigestException2 {
		super.init();

		hashState[0] = -8341449602262348382L;
		hashState[1] = 8350123849800275158L;
		hashState[2] = 2160240930085379202L;
		hashState[3] = 7466358040605728719L;
		hashState[4] = 1111592415079452072L;
		hashState[5] = 8638871050018654530L;
		hashState[6] = 4583966954114332360L;
		hashState[7] = 1230299281376055969L;
	}
	
}
