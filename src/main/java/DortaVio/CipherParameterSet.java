/*
 * A ByteSequenceBase preset on construction with configure(7, 5, false) and level 3.
 */
package DortaVio;

class CipherParameterSet extends ByteSequenceBase
{

	public CipherParameterSet()
	{
		super();
		configure(7, 5, false);
		this.level = 3;
	}

}
