package DortaVio;

/**
 * Splits a string into delimiter-separated tokens, one per call, and null input or a null
 * delimiter counts as empty.
 */
class DelimitedSplitter{

	private int start;
	private int end = -1;
	private String text;
	private String delimiter;

	DelimitedSplitter(String input, String sep){
		this.text = (input != null) ? input : "";
		this.delimiter = (sep != null) ? sep : "";
	}

	String nextToken(){

		// end starts at -1, so the first token starts at 0. With "a,b" and ",", the calls give
		// "a", then "b", then "".
		start = end+1;
		if(start < text.length()){
			end = text.indexOf(delimiter, start);
			if(end == -1)
				end = text.length();

			return text.substring(start,end);
		}
		else return "";
	}
	String remainder(){
		if(end+1 < text.length())
			return text.substring(end+1);
		else return "";
	}
}
