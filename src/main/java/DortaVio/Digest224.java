/*
 * A 224-bit digest whose initState resets the base state and then overwrites its eight words with
 * this digest's own starting values.
 */
package DortaVio;

public class Digest224 extends DigestBase {

	public Digest224() {
		this.digestLength = 224;
		try {
			initState();
		} catch (Exception ex) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// clone builds a freshly initialised instance and copyTo then carries the current state
		// into it.
		Digest224 inst = new Digest224();
		copyTo(inst);
		return inst;
	}

	@Override
	public void initState() throws CryptoException4 {
		super.initState();
		this.state[0] = 0xC1059ED8;
		this.state[1] = 0x367CD507;
		this.state[2] = 0x3070DD17;
		this.state[3] = 0xF70E5939;
		this.state[4] = 0xFFC00B31;
		this.state[5] = 0x68581511;
		this.state[6] = 0x64F98FA7;
		this.state[7] = 0xBEFA4FA4;
	}
}
