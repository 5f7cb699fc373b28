/*
 * A Sha256Engine set to 224 bits whose reset loads its own eight state words after the parent's
 * reset.
 */
package DortaVio;

public class Sha256EngineVariant extends Sha256Engine{

	public Sha256EngineVariant(){
		super();
		this.hashBits = 224;
		try {
			// reset runs after hashBits is set, and its exceptions are caught, so the constructor
			// throws none.
			reset();
		}
		catch (Exception e) {
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is built fresh, and copyInto then replaces its state with this engine's state.
		Sha256EngineVariant copy = new Sha256EngineVariant();
		copyInto(copy);
		return copy;
	}

	@Override
	public void reset() throws CryptoException3 {
		super.reset();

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
