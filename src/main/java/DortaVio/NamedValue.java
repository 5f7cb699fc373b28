/*
 * Pairs a name with a QuerySession value and a count; clone copies the name and the value, leaving
 * the copy's count at zero.
 */
package DortaVio;

 public class NamedValue extends ListEntry {
	
	public String name = "";
	public QuerySession value = null;
	public int count = 0;

	public NamedValue(String name, QuerySession value) {
		this.name = name;
		this.value = value;
	}
	
	public String getName(){
		return "" + this.name; 
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new NamedValue(this.name, this.value);
	}

}
