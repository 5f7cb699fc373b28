/*
 * A TaggedPacket whose only change is setting its tag to 128 (0x80).
 */
package DortaVio;

class FixedSizePacket extends TaggedPacket {
	public FixedSizePacket() {
		tag = 128;
	}
}
