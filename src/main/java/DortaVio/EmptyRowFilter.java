/*
 * Reads showemptyrows from the properties, marks each checked row as empty when it has no values,
 * and skips that row unless empty rows are shown.
 */
package DortaVio;

/**
 * 
 * filter that filters empty rows from the data
 *
 */
public class EmptyRowFilter extends TableProcessor{
	
	protected boolean empty;
	
	protected boolean showEmptyRows;
	
	public EmptyRowFilter() {
		super(true, true);
	}
	  
	@Override
	public void loadProperties(QueryContext2 properties) throws SqlException  {
		
		// The setting defaults to false, so empty rows are hidden unless it is enabled.
		this.showEmptyRows = StringUtils.toBoolean(properties.getProperty("showemptyrows"), false);
	}
	 
	@Override
	public void checkRow(ResultRow row) throws SqlException {
		// This flag is overwritten for each row, so shouldSkip reflects only the latest checkRow
		// call.
		this.empty = row.getValues().size()==0;
	}
	 
	@Override
	public void onRowEnd(ResultRow rowData) throws SqlException {
		// nothing to do
	}
	  
	@Override
	public boolean isEmptyHidden() {	  
		return this.empty && !this.showEmptyRows;
	}
	
	@Override
	public boolean shouldSkip() {
		return this.isEmptyHidden();
	}
}
