/*
 * Reads result sets from pages of rows. Rows marked "@isschema" describe columns, and an "@start"
 * row opens each new group. open() loads the first page, works out the table name and builds a
 * reader over the first schema group and the data rows after it. next() drains that reader and
 * then builds readers for later data-only pages with the same column mapping. A page that begins
 * with schema rows ends the current result, and nextResultSet() builds the next result from that
 * page.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

class SchemaDocumentReader extends BaseCursor implements ResultCursor, ResultSetWrapper{

	private PageIterator source;
	private ParsedStatement descriptor;
	private TableName schema;
	private List<ResultRow> records;
	private int recordIndex = -1;
	private ColumnLocator mapping;

	public SchemaDocumentReader(ConnectionContext connection, PageIterator source, ParsedStatement descriptor){
		super(connection,null);
		this.source = source;
		this.descriptor = descriptor;
	}
	public void open() throws Exception{  
		fetchBatch();
		this.schema = createSchemaSource(descriptor);
		reader = buildCurrentReader();
		if(reader != null)
			metadata = reader.getColumns();
	}

	@Override
	public boolean nextResultSet() throws Exception{
		if(reader != null){
			reader.close();
			reader = null;
			metadata = null;
		}
		fetchBatch();
		if(records == null) return false;
		reader = buildCurrentReader();
		metadata = reader.getColumns();
		return true;
	}

	@Override
	public boolean isUpdateResult(){
		if(reader != null && reader instanceof UpdateResult)
			return true;
		return false;
	}

	@Override
	public boolean previous() throws Exception{
		return super.previous();
	}

	/**
	 * The current reader is tried first. After that, pages are pulled until one gives a row, and
	 * empty pages are skipped.
	 */
	@Override
	public boolean next() throws Exception{
		if(reader == null) return false;
		else if(reader.next()) return true;
		while(source.hasNextPage()){
			List<ResultRow> nextSet = source.nextPage();
			if(nextSet.size() > 0){
				setRecords(nextSet);
				// setRecords has already closed the reader and reset the index, so returning here
				// leaves isAfterLast true. The next nextResultSet then starts at this page's
				// schema rows.
				if(records.get(0).get("@isschema") != null)
					return false;
				reader = new EmptyResultBuilder(connection,null).build(mapping,collectDataRecords(),schema);
				if(reader.next())
					return true;
			}
		}
		if(reader != null){
			reader.close();
			reader = null;
		}
		return false;
	}

	@Override
	public boolean absolute(int direction) throws Exception{
		return super.absolute(direction);
	}

	@Override
	public void close() throws Exception{
		super.close();
	}

	/** The columns of the result being read (none after the last one). */
	@Override
	public ColumnInfo2[] getColumns() throws Exception{
		ColumnInfo[] columns = reader == null ? new ColumnInfo[0] : reader.getColumns();
		ColumnInfo2[] result = new ColumnInfo2[columns.length];
		for(int i = 0; i < columns.length; i++)
			result[i] = (ColumnInfo2)columns[i];
		return result;
	}

	@Override
	public boolean nextResult() throws Exception{
		return nextResultSet();
	}

	@Override
	public boolean isAfterLast() throws Exception{
		return reader == null;
	}

	@Override
	public boolean seekTo(int row) throws Exception{
		return moveTo(row);
	}

	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception{
		return getObject(columnIndex, resultType);
	}

	@Override
	public void addListener(WarningListener listener){
		setListener(listener);
	}

	/**
	 * The first call takes a page without checking hasNextPage. Later calls keep the current page
	 * until its rows are used up, and set records to null when no pages remain, which
	 * nextResultSet treats as the end.
	 */
	private void fetchBatch() throws Exception{
		if(this.records == null){
			records = source.nextPage();
			recordIndex = 0;
		}
		else if(recordIndex >= records.size()){
			if(!source.hasNextPage())
				records = null;
			else{
				records = source.nextPage();
				recordIndex = 0;
			}
		}
	}

	private DataReader buildCurrentReader() throws Exception{

		List<ResultRow> schemaRecords = collectSchemaRecords();
		List<ResultRow> dataRecords = collectDataRecords();
		EmptyResultBuilder builder = new EmptyResultBuilder(connection,null);
		// Without leading schema rows the iterator's own locator is used. If it is empty, the rows
		// become an update result with count -1 instead of a row set.
		if(schemaRecords == null){
			mapping = source.getColumnLocator();
			if(mapping.isEmpty() == true){
				UpdateResult2 result = new UpdateResult2(connection,null,dataRecords);
				result.setUpdateCount(-1);
				return result;
			}
			else return builder.build(mapping, dataRecords,schema);
		}
		else{
			ColumnInfo[] columns = SchemaColumnReader.readColumns(connection,schema.getSchema(),schemaRecords);
			mapping = new ColumnLocator(columns);
			return builder.build(mapping, dataRecords, schema);
		}
	}

	private void setRecords(List<ResultRow> list)throws Exception{
		this.records = list;
		this.recordIndex = 0;
		if(reader != null){
			try{
				reader.close();
			} catch(Exception e){
				// a failed close is ignored
				return;
			}
			finally{
				// This clears the reader even when close throws and the method returns early.
				reader = null;
			}
		}

	}

	private List<ResultRow> collectSchemaRecords()throws Exception{
		List<ResultRow> schemas = null;
		while(recordIndex < records.size()){
			ResultRow CurrentRecord = records.get(recordIndex);
			if(CurrentRecord.get("@isschema") == null)
				break;
			else{
				if(schemas == null)
					schemas = new ArrayList<ResultRow>();
				Object recordType = CurrentRecord.get("@start");
				// Each group starts at one "@start" row. For rows [S@start, S, S@start, D], the
				// first call takes two rows and stops at index 2. It returns null if the first row
				// is not a schema row.
				if(recordType != null && schemas.size() > 0)
					break;
				schemas.add(CurrentRecord);
				recordIndex++;
			}      	
		}
		return schemas;
	}

	private List<ResultRow> collectDataRecords()throws Exception{
		List<ResultRow> dataGroup = new ArrayList<ResultRow>();
		// The run ends at the first schema row or at the end of the page, and may be empty.
		while(recordIndex < records.size()){
			ResultRow Nextresult = records.get(recordIndex);
			Object isSchema = Nextresult.get("@isschema");
			if(isSchema == null){
				dataGroup.add(Nextresult);
				recordIndex++;
			}
			else
				break;   	
		}
		return dataGroup;
	}

	private static TableName createSchemaSource(ParsedStatement descriptor) throws Exception{
		// The table comes from the call or exec part if present. Otherwise a three-part qualified
		// name is parsed from the SQL, and a parse failure gives "DUMMY".
		if(descriptor.getCall() != null)
			return descriptor.getCall().getTable();
		if(descriptor.getExec() != null)
			return descriptor.getExec().getTable();
		String[] parts = null;
		try{
			TokenStream tokenstream = new TokenStream(descriptor.getSql());
			parts = ParserUtils.parseQualifiedName(tokenstream);
		}
		catch(Exception e){
			return new TableName("DUMMY");
		}
		return new TableName(parts[0],parts[1],parts[2]);

	}

}
