/*
 * Holds two short values, low and high. hasFlag tests bits against high only: with high 6, n 2
 * gives true and n 1 gives false. setValues always returns 0.
 */
package DortaVio;

public class ShortFlagPair extends DataObject {

	private short low;

	private short high;
	
	public static int defaultFlags = 254;
	
	public ShortFlagPair() {
		super();
	}

	public int setValues(short l, short h) {
		this.low = l;
		this.high = h;
		return 0;
	}
	
	public short getLow() {
		return low;
	}
	
	public short getHigh() {
		return high;
	}
	
	public boolean hasFlag(short n)
	{
		return (high & n) > 0;		
	}
}
