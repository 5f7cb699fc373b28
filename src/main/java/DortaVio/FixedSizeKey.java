/*
 * Key of type KEY_TYPE with a fixed size of 4.
 */
package DortaVio;

class FixedSizeKey extends KeyBase
{
	public FixedSizeKey() {
		super(KEY_TYPE, 4);
	}
}
