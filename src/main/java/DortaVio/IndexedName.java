/*
 * Pairs an int index with a name, both set in the constructor and exposed only through getters.
 */
package DortaVio;

class IndexedName
{
	private int index;
	private String name;

	public IndexedName(int index, String name){
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
