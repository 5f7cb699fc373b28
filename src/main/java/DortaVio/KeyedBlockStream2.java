package DortaVio;

/**
Block cipher stream keyed from a key blob, with padding and chaining enabled.
*/
class KeyedBlockStream2 extends BlockCipherBase {
	private KeyState keyState = new KeyState();

	/** Creates a new keyed block cipher stream. */
	KeyedBlockStream2(byte[] keyBlob, byte[] agentId, int keyBlobBits, int tableId) {
		super(agentId, 8, 8, keyBlobBits, tableId, 8);

		// The key blob is loaded once here. Every runTransform call then works on the shared block
		// with this keyState.
		keyState.load(keyBlob);
		this.keyed = true;
		this.padded = true;
		this.chained = true;
	}

	@Override
	protected void runTransform() throws Exception {
		BlockTransform.transform(block, keyState);
	}
}
