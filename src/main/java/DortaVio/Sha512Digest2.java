/*
 * 384-bit digest built on the SHA-512 base. The constructor sets digestBits, and reset loads this
 * variant's own initial state after the base reset.
 */
package DortaVio;

public class Sha512Digest2 extends Sha512DigestBase
{
	public Sha512Digest2()
	{
		digestBits = 384;

		// Exceptions from reset are ignored here.
		try {
			reset();
		}
		 catch (Exception ex) {

		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A fresh instance gets this one's state copied in, so the copy continues from the same
		// point.
		Sha512Digest2 digest = new Sha512Digest2();
		copyStateTo(digest);
		return digest;
	}

	// Initial hash values for the 384-bit variant.
	@Override
	public void reset() throws CryptoException2
	{
		super.reset();
		state[0] = -3766243637369397544L;
		state[1] = 7105036623409894663L;
		state[2] = -7973340178411365097L;
		state[3] = 1526699215303891257L;
		state[4] = 7436329637833083697L;
		state[5] = -8163818279084223215L;
		state[6] = -2662702644619276377L;
		state[7] = 5167115440072839076L;
	}
}
