/*
 * Byte sequence whose constructor calls init with 0xc and 0x4.
 */
package DortaVio;

class BlockSequence extends ByteSequenceBase {
	public BlockSequence() {
		super();
		init(0xc, 0x4);
	}


}
