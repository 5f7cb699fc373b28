package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The collection that manages the columns of result. 
 *
 */
public class ResultColumnList extends ColumnCollection<ColumnInfo2>{

	public ResultColumnList(ColumnInfo2[] items) {
		super(items);
	}

	public ResultColumnList(ColumnInfo2 item) {
		super(item);
	}

	public ResultColumnList() {
		// Starts with no columns.
		super(new ColumnInfo2[0]);
	}
	
	/**
	* Gets the ColumnInfo at the specified index.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public ColumnInfo2 getColumn(int index) throws SqlException {
		return this.get(index);
	}
		
	/**
	* Gets the number of columns.
	*/
	public int getColumnCount() {
		return this.size();
	}

	/**
	* Gets the columns as an array.
	*/
	public ColumnInfo2[] toArray() {
		// Each call returns a new array, so changes to it do not affect this list.
		return this.items.toArray(new ColumnInfo2[this.items.size()]);
	}

	/**
	* Gets the columns as an array.
	*/
	public ColumnInfo2[] getColumns() {
		return toArray();
	}

	/**
	* Gets a property of the column with the specified name.
	*
	* @exception SqlException Thrown if there is no such column
	*/
	public String getProperty(String name, String property) throws SqlException {
		// Looks up through getByName, so an unknown name throws instead of returning null.
		return this.getByName(name).getProperty(property);
	}

	/**
	* Gets the name of the column with the specified name, as the resultset writes it.
	*
	* @exception SqlException Thrown if there is no such column
	*/
	public String resolveName(String name) throws SqlException {
		return this.getByName(name).getColumnName();
	}

	/**
	* Gets the position of the column with the specified label (of the given table, or of any for null), or -1.
	*/
	public int getColumnIndex(String name, String table) {
		// The table is passed in the catalog position, so it is compared with each column's
		// qualifier, and name is matched against labels. An empty name always gives -1, because
		// the table argument passed on is null.
		return indexOfColumn(table, null, name);
	}

	/**
	* Gets the ColumnInfo with the specified name.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public ColumnInfo2 getColumn(String name) throws SqlException {
		return this.getByName(name);
	}
	
	/**
	* Gets the DataType.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public int getDataType(int index) throws SqlException {
		return this.get(index).getDataType();
	}
		
	/**
	* Gets the DataType.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public int getDataType(String name) throws SqlException {
		return this.getByName(name).getDataType();
	}
	
	/**
	* Gets the CatalogName.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getCatalogName(int index) throws SqlException {
		return this.get(index).getCatalogName();
	}
		
	/**
	* Gets the CatalogName.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getCatalogName(String name) throws SqlException {
		return this.getByName(name).getCatalogName();
	}
	
	/**
	* Gets the SchemaName.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getSchemaName(int index) throws SqlException {
		return this.get(index).getSchemaName();
	}
		
	/**
	* Gets the SchemaName.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getSchemaName(String name) throws SqlException {
		return this.getByName(name).getSchemaName();
	}
	
	/**
	* Gets the TableName.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getTableName(int index) throws SqlException {
		return this.get(index).getTableName();
	}
		
	/**
	* Gets TableName.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getTableName(String name) throws SqlException {
		return this.getByName(name).getTableName();
	}
	
	/**
	* Gets the ColumnName.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getColumnName(int index) throws SqlException {
		return this.get(index).getColumnName();
	}
		
	/**
	* Gets ColumnName.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getColumnName(String name) throws SqlException {
		return this.getByName(name).getColumnName();
	}

	/**
	* Whether the column with the specified name is a key column; false when there is no such column.
	*/
	public boolean isKey(String name) {
		try {
			// containsName is checked first, so a missing column gives false without going through
			// the exception path.
			return this.containsName(name) && this.getByName(name).isKey();
		} catch (SqlException e) {
			return false;
		}
	}

	/**
	* Marks the column with the specified name as referenced (by the WHERE clause of a statement).
	*/
	public void setReferenced(String name) {
		// Names are stored upper-cased so that lookups ignore case; a null name is ignored.
		if (name != null)
			this.referenced.add(name.toUpperCase());
	}

	/**
	* Whether the column at the specified index was marked as referenced.
	*
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isReferenced(int index) throws SqlException {
		String name = this.getColumnName(index);
		// Compares the upper-cased column name, not the label, with the names marked by
		// setReferenced.
		return name != null && this.referenced.contains(name.toUpperCase());
	}

	/**
	 * Holds upper-cased names marked by setReferenced. A list built by filterColumns starts with
	 * an empty set.
	 */
	private final java.util.Set<String> referenced = new java.util.HashSet<String>();
	
	/**
	* Gets the Label.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getLabel(int index) throws SqlException {
		return this.get(index).getLabel();
	}
		
	/**
	* Gets Label.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getLabel(String name) throws SqlException {
		return this.getByName(name).getLabel();
	}
	
	/**
	* Gets the ColumnSize.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public int getColumnSize(int index) throws SqlException {
		return this.get(index).getColumnSize();
	}
		
	/**
	* Gets Column Size.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public int getColumnSize(String name) throws SqlException {
		return this.getByName(name).getColumnSize();
	}
	
	/**
	* Gets the DefaultValue.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getDefaultValue(int index) throws SqlException {
		return this.get(index).getDefaultValue();
	}
		
	/**
	* Gets DefaultValue.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getDefaultValue(String name) throws SqlException {
		return this.getByName(name).getDefaultValue();
	}
	
	/**
	* Gets the Nullability.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public int getNullability(int index) throws SqlException {
		return this.get(index).getNullability();
	}
	
	/**
	* Gets Nullability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public int getNullability(String name) throws SqlException {
		return this.getByName(name).getNullability();
	}
	
	/**
	* Gets the DecimalDigits.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public int getDecimalDigits(int index) throws SqlException {
		return this.get(index).getDecimalDigits();
	}
		
	/**
	* Gets DecimalDigits.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public int getDecimalDigits(String name) throws SqlException {
		return this.getByName(name).getDecimalDigits();
	}
	
	
	/**
	* Gets the Radix.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public int getRadix(int index) throws SqlException {
		return this.get(index).getRadix();
	}
		
	/**
	* Gets Radix.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public int getRadix(String name) throws SqlException {
		return this.getByName(name).getRadix();
	}
	
	/**
	* Gets the Description.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getDescription(int index) throws SqlException {
		return this.get(index).getDescription();
	}
		
	/**
	* Gets Description.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getDescription(String name) throws SqlException {
		return this.getByName(name).getDescription();
	}
	
	/**
	* Gets the Writable.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isWritable(int index) throws SqlException {
		return this.get(index).isWritable();
	}
		
	/**
	* Gets Writable.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isWritable(String name) throws SqlException {
		return this.getByName(name).isWritable();
	}
	
	/**
	* Gets the Searchable.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isSearchable(int index) throws SqlException {
		return this.get(index).isSearchable();
	}
		
	/**
	* Gets Search ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isSearchable(String name) throws SqlException {
		return this.getByName(name).isSearchable();
	}
	
	/**
	* Gets the AutoIncrement.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isAutoIncrement(int index) throws SqlException {
		return this.get(index).isAutoIncrement();
	}
		
	/**
	* Gets Auto Increment ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isAutoIncrement(String name) throws SqlException {
		return this.getByName(name).isAutoIncrement();
	}
	
	/**
	* Gets the Signed.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isSigned(int index) throws SqlException {
		return this.get(index).isSigned();
	}
		
	/**
	* Gets Signed ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isSigned(String name) throws SqlException {
		return this.getByName(name).isSigned();
	}
	
	/**
	* Gets the Currency.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isCurrency(int index) throws SqlException {
		return this.get(index).isCurrency();
	}
		
	/**
	* Gets Currency ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isCurrency(String name) throws SqlException {
		return this.getByName(name).isCurrency();
	}
	
	/**
	* Gets the FixedLength.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isFixedLength(int index) throws SqlException {
		return this.get(index).isFixedLength();
	}
		
	/**
	* Gets Fixed Length ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isFixedLength(String name) throws SqlException {
		return this.getByName(name).isFixedLength();
	}
	
	/**
	* Gets the Unique.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public boolean isUnique(int index) throws SqlException {
		return this.get(index).isUnique();
	}
		
	/**
	* Gets Unique ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public boolean isUnique(String name) throws SqlException {
		return this.getByName(name).isUnique();
	}
	
	/**
	* Gets the Format.
	* 
	* @param index The column index.
	* @exception SqlException Thrown if the index is invalid.
	*/
	public String getFormat(int index) throws SqlException {
		return this.get(index).getFormat();
	}
		
	/**
	* Gets Format ability.
	* 
	* @param name The column name.
	* @exception SqlException Thrown if there is no such column
	*/
	public String getFormat(String name) throws SqlException {
		return this.getByName(name).getFormat();
	}
		
	/**
	* Gets a value indicating whether a column of that name is in the resultset.
	*/
	public boolean hasColumn(String columnName) {
		return this.containsName(columnName);
	}

	/**
	* Gets the SQL type of the column with the specified name.
	*
	* @exception SqlException Thrown if there is no such column
	*/
	public int getColumnType(String name) throws SqlException {
		// Same result as getDataType(name).
		return this.getByName(name).getDataType();
	}

	/**
	* Gets a value indicating whether the column is in the resultset.
	*/
	public boolean hasColumn(String tableName, String columnName) {
		// True when tryFindColumn finds a match; see indexOfColumn for how the table and column
		// names are used.
		return (null !=  this.tryFindColumn(tableName, columnName));
	}

	@Override
	protected String getKeyValue(ColumnInfo2 column) {
		// Name lookups are keyed on column names, not labels.
		return column.getColumnName();
	}
	
	@Override
	protected String getValue(ColumnInfo2 column, String part){
		
		if(StringUtils.equalsIgnoreCase("CatalogName", part)){
			return column.getCatalogName();
		}else if(StringUtils.equalsIgnoreCase("SchemaName", part)){
			return column.getSchemaName();
		}else if(StringUtils.equalsIgnoreCase("TableName", part)){
			return column.getTableName();
		}else if(StringUtils.equalsIgnoreCase("ColumnName", part)){
			return column.getColumnName();
		}else{
			// Any other part name falls back to the table name.
			return column.getTableName();
		}		
	}

	public ColumnInfo2 findColumn(String catalog, String table, String column) {
		
		int pos = this.indexOfColumn(catalog, table, column);
		
		try
		{
			// A negative position returns null without a lookup; an index error also gives null.
			return pos > -1 ? this.get(pos) : null;
		}
		catch (SqlException ae)
		{
			return null;
		}
	}
	
	public ColumnInfo2 tryFindColumn(String table, String column){
		
		// Same as indexOfColumn with no catalog filter.
		int pos = this.indexOfColumnName(table, column);
		
		try
		{
			return pos > -1 ? this.get(pos) : null;
		}
		catch (SqlException ae)
		{
			return null;
		}
	}
	
	/**
	 * Gets Column index by ColumnName or Label
	 * @param tableName the column table name
	 * @param columnName the column name
	 * @return index or -1 if column name not found
	 */
	public int indexOfColumnName(String tableName, String columnName) {
		
		return indexOfColumn(null, tableName, columnName);
	}
	
	public int indexOfColumn(String catalogName, String tableName, String columnName) {
		try
		{
			// Full match applies when columnName is non-empty and differs from tableName, ignoring
			// case. Labels are then compared with columnName and tableName plays no part.
			// Otherwise column names are compared with tableName. Example: ("T", "c") finds the
			// label c; ("T", "T") finds the column named T.
			boolean fullMatch = !StringUtils.isNullOrEmpty(columnName)
			        && !columnName.equalsIgnoreCase(tableName);
			
			for (int pos = 0; pos < this.size(); pos++)
			{
				ColumnInfo2 columnInfo = this.get(pos);
				// An empty catalogName matches every column; otherwise the qualifier must match,
				// ignoring case.
				if (StringUtils.isNullOrEmpty(catalogName) || catalogName.equalsIgnoreCase(columnInfo.getQualifier()))
				{
					if (fullMatch)
					{
						if (columnName.equalsIgnoreCase(columnInfo.getLabel()))
						{
							// The first match in list order wins.
							return pos;
						}
					}
					else
					{
						if (tableName != null && tableName.equalsIgnoreCase(columnInfo.getColumnName()))
						{
							return pos;
						}
					}
				}
			}
			return -1;
		}
		catch (Exception ignored)
		{
			// Any lookup error is treated as not found.
			return -1;
		}
	}
	
    public ColumnInfo2[] buildIndex() {
    	// Each call returns a new array in list order.
    	return this.items.toArray(new ColumnInfo2[this.items.size()]);
    }
   
	/**
	 * Filters the pseudo columns and flagged columns.
	 * @param tableName     The table name
	 * @param includeOmitted When it is false, columns whose isAutoIncrement() is true are removed.
	 * @param pseudoColFilter a string that represents the filter for pseudo-column
	 * @return An new Resultset filtered.
     * @throws Exception 
	 */
    public ResultColumnList filterColumns( String tableName, boolean includeOmitted, String pseudoColFilter) throws Exception {
        
    	// A null table name becomes empty, so finalTableName is never null when it is upper-cased
    	// below.
    	if(tableName==null)
    		tableName = "";
    	
	    List<ColumnInfo2> properties = new ArrayList<ColumnInfo2>();		 	    
	    
	    try {
	    	
	    	// Patterns are cached per upper-cased table name, so getFilterPatterns runs once per
	    	// table.
	    	Hashtable<String,List<String>> filterColumnNames = new Hashtable<String,List<String>>();
	    	 // filter pseudo column if necessary.
	    	for(ColumnInfo2 columninfo : this.items){
	    		
	            // Only pseudo-columns are matched against patterns, and one is kept only if its
	            // name matches a pattern of its table. A column with no table name of its own uses
	            // the tableName argument.
	            if (StringUtils.toBoolean(columninfo.getExtraInfo("IsPseudoColumn"), false)){
	                //filter the column if necessary			                
	            	String finalTableName = (columninfo.getTableName() == null ? tableName : columninfo.getTableName());		                
		
	                // get pseudo-columns filter
		        	List<String> filterColumnPattern = null;
		                
		        	if (filterColumnNames.containsKey(finalTableName.toUpperCase())){
		        	    	
		                filterColumnPattern = filterColumnNames.get(finalTableName.toUpperCase()); 
		            }else{
	                		
	                	// get the column pattern and put it into cache  		                	
	                	filterColumnPattern = SqlTypes.getFilterPatterns(pseudoColFilter, finalTableName);		                	
	                	filterColumnNames.put(finalTableName.toUpperCase(), filterColumnPattern);	                	
	                }		                		                
		                		                	
		            if (!SqlTypes.matchesAny(filterColumnPattern, columninfo.getColumnName())){
		                continue;
		            }
		                
	            }
	                
        	    // filter column included or always return column
	            if (includeOmitted || !columninfo.isAutoIncrement())            
	        	{
	                properties.add(columninfo);
	            }
        	}
	    } catch (Exception e) {
            // Any failure is rethrown as a SqlException with the code "ConnectionException".
            throw new SqlException("ConnectionException",WriteException.describe(e),e);
        }
	    
        // The result is a new list in the original order; this list keeps all its columns.
        return new ResultColumnList(properties.toArray(new ColumnInfo2[properties.size()]));
    }
	
	@Override
	public String getExtraInfo(int index, String name) throws SqlException {
		return this.get(index).getExtraInfo(name);
	}

	@Override
	public String getExtraInfo(String column, String name) throws SqlException {
		return this.getByName(column).getExtraInfo(name);
	}

	@Override
	public String[] getExtraInfoArray(int index, String name)
			throws SqlException {
		return this.get(index).getExtraInfoArray();
	}

	@Override
	public String[] getExtraInfoArray(String column) throws SqlException {
		return this.getByName(column).getExtraInfoArray();
	}
	
	@Override
   	public int compare(ColumnInfo2 col1, ColumnInfo2 col2) {
    	// Order is catalog, then schema, then table, then column name. If either column is null,
    	// the two compare as equal.
    	if (col1 != null && col2 != null) {
    		int head = compareStrings(col1.getCatalogName(), col2.getCatalogName());
    		
    		if (head != 0)
    			return head;
    		
    		int nextCol = compareStrings(col1.getSchemaName(), col2.getSchemaName());
    		
    		if (nextCol != 0)
    			return nextCol;
    		
    		nextCol = compareStrings(col1.getTableName(), col2.getTableName());
    		
    		if (nextCol != 0)
    			return nextCol;
    		
    		return compareStrings(col1.getColumnName(), col2.getColumnName());
    	} else {
    		return 0;
    	}
	}

	@Override
	protected void throwIndexOutOfRange(int index) throws SqlException {
		// When columns exist, the message names the table of the first column.
		if (this.size() > 0) {
			//Invalid column index [{0}] for table '{1}'
			throw new SqlException("SqlException", ExceptionFactory.format("Invalid column index [{0}] for table '{1}'.", index, this.getTableName(0)));
		} else {
			//Invalid column index [{0}]
			throw new SqlException("SqlException", ExceptionFactory.format("Invalid column index [{0}]", index));
		}
	}
	
	@Override
	protected void throwKeyNotFound(String key) throws SqlException{
		// When columns exist, the message names the table of the first column.
		if (this.size() > 0) {
			//Invalid column name '{0}' for table '{1}'
			throw new SqlException("SqlException", ExceptionFactory.format("Invalid column name '{0}' for table '{1}'.", key, this.getTableName(0)));
		} else {
			//Invalid column name '{0}'
			throw new SqlException("SqlException", ExceptionFactory.format("Invalid column name '{0}'."
					, new Object[]{key}));
		}
	}
	
	@Override
	protected boolean matches(ColumnInfo2 value, int type, String propertyName, String filter){
		switch(type)
		{
    		// Type 1001 keeps columns that are not auto-increment and type 1002 keeps columns that
    		// are not pseudo-columns; an error reading the pseudo flag drops the column.
    		case 1001:
    			return !value.isAutoIncrement();
    		case 1002:
    			try{
    				return !StringUtils.toBoolean(
    					value.getExtraInfo("IsPseudoColumn")				
    					, false);
    			}catch(Exception ex){
    				return false;
    			}
    		default:
    			// All other filter types use the base rule.
    			return super.matches(value, type, propertyName, filter);
		}
	}
}
