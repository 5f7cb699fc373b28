/*
 * Mutable holder of a key, a value and an owner, with public fields and no behaviour.
 */
package DortaVio;

class KeyValueEntry
{
	public String key;
	public String value;
	public EntryOwner owner;
}
