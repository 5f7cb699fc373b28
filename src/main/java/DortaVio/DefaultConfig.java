/*
 * Presets the inherited byte-sequence settings: configure(10, 4, false), then level 3.
 */
package DortaVio;

class DefaultConfig extends ByteSequenceBase
{
	public DefaultConfig()
	{
		super();
		this.configure(10, 4, false);
		this.level = 3;
	}
}
