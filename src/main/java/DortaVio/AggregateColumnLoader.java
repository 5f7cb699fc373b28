/*
 * Copies values out of JSON aggregates into their own result columns. initialize reads the table's
 * column metadata once and, for each column tagged other:isInsideAggregate, records which column
 * holds the aggregate and which attribute to take from it. fillRow then parses each non-empty
 * aggregate value and writes that attribute, taken from the first parsed row, into the tagged
 * column.
 */
package DortaVio;

import java.util.Vector;

public class AggregateColumnLoader extends TableProcessor {
	
	protected Vector<String[]> aggregateColumns = new Vector<String[]>();
	JsonDocumentReader jsonReader;
	
	@Override
	public void initialize(RowContext rowContext) throws SqlException {		
		CosmosDbDriver driver = new CosmosDbDriver();
		jsonReader = new JsonDocumentReader(driver.getSettings());
		jsonReader.setStrict(false);
		
		// collect the columns stored inside an aggregate
		ResultColumnList columns = ColumnCatalog.getColumns(rowContext, rowContext.getInput("TableName"));
		for (ColumnInfo column : columns.getItems()) {
			if (!StringUtils.isNullOrEmpty(column.getAttribute("other:isInsideAggregate"))) {
				// A tag such as "Address_City" gives source column "Address" (info[0]) and
				// attribute "City" (info[1]).
				String[] info = StringUtils.split(column.getAttribute("other:isInsideAggregate"), "_");
				String columnName = info[0];
				String attName = info[1];
				aggregateColumns.add(new String[] { column.getName(), columnName, attName });
			}
		}
	}

	@Override
	public void fillRow(ResultRow row) throws SqlException {
		for (int i = 0; i < aggregateColumns.size(); i++) {
			String[] info = aggregateColumns.get(i);
			if (!StringUtils.isNullOrEmpty(row.getValue(info[1]))) {
				jsonReader.parse(row.getValue(info[1]), "/json");
				row.setValue(info[0], jsonReader.getRows().get(0).getValue(info[2]));
			}
		}
	}
	
	@Override
	public boolean isActive() {
		return aggregateColumns.size() != 0;
	}
}
