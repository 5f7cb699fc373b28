package DortaVio;

/**
 * An iterator like object, which constructs from an QueryStatement array. 
 */
class ArrayCursor{		
    /**
     * index of next element
     */
    private int index = 0;
    
    /**
     * array items
     */
    private QueryStatement[] items;
    
    /**
     * Initialize the array cursor
     * @param rows the collection rows 
     */
    public ArrayCursor(QueryStatement[] rows){
    	// The array is kept, not copied, so later changes to it show through the cursor.
    	this.items = rows;    	
    }
    
    /**
     * whether the iterator has more rows
     * @return TRUE if provider has unprocessed rows
     */
    public boolean hasNext() {
        if (index < items.length){
            return true;
        }else{
        	return false;
        }
    }

    /**
     * returns the next item
     */
    public QueryStatement next() {
        // Call only after hasNext() returns true; past the end this throws
        // ArrayIndexOutOfBoundsException.
        return items[index++];
    }
    
    /**
     * whether the provider has exhausted.
     * @return True if all the rows are processed.
     */
    public boolean isExhausted(){
    	return (index == items.length);
    }


	public ColumnList2 getState() {
		// Always null; this cursor keeps no state to hand back.
		return null;
	}
}
