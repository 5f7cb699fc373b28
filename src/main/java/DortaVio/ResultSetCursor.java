/*
 * Adapts a BatchCursor to the ResultWrapper row interface. Row count and cell values come from the
 * cursor, with cells read at the wrapper's current column, and a null cursor reads as zero rows
 * and null values.
 */
package DortaVio;

import java.util.Hashtable;

class ResultSetCursor extends ResultWrapper {
  private BatchCursor objectSet;
  public ResultSetCursor(DateRangeContext dateRangeContext, JoinVisitable connection, BatchCursor docCursor)
  {
	super(dateRangeContext, connection);
	this.objectSet = docCursor;
  }

  @Override
  public void loadObjects(Hashtable<String, ResultColumnList> schemaMap)
		  throws Exception
  {
	  super.loadObjects(schemaMap);
  }

  @Override
  public int size()
  {
	if (this.objectSet != null) {
	  return this.objectSet.rowCount();
	}
	return 0;
  }

  @Override
  protected String fetchValue(int row)
		  throws Exception
  {
	if (this.objectSet != null) {
	  return this.objectSet.cellValue(this.currentColumn, row);
	}
	return null;
  }

  @Override
  void setObjectSet(Object obj)
		  throws Exception
  {
	if (this.objectSet != null);
	// obj must be a BatchCursor or null; any other type fails here with ClassCastException.
	this.objectSet = ((BatchCursor)obj);
	// The position is reset to -1 each time a cursor is set, so a position from the previous
	// cursor does not carry over.
	setPosition(-1);
  }
}
