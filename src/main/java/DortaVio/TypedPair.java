/*
 * Key-value pair whose base gets the constant 8, with flags set to 192.
 */
package DortaVio;

public class TypedPair extends PairBase {
	/** c'tor */
	public TypedPair( Object key, Object value )
	{
		super( key, value, 8 );
		setFlags( 192 );
	}
}
