package DortaVio;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Basic PLAIN data processor. Uses the HEADER attribute to determine if column headers
 * should be used to determine names of the columns or not.
 * <p/>
 * Once the column headers are known the column map is passed to the data reader.
 * Adapter attribute TRANSFORM:PUSHDUMMY TRUE pushes a row of dummy values to the output.
 *
 */
public class ColumnHeaderHandler extends TableProcessor {
	/**
     * true if header row should be treated as header; false otherwise
     */
    private boolean header;
    /**
     * true if a row of dummy values should be pushed to the output.
     */
    private boolean pushDummy;
    /**
     * true while the column map is being built from the first row.
     */
    private boolean rowsPending;
    /**
     * Names and indexes of the columns are stored in this map.
     */
    private HashMap headerMap;
    /**
     * Count of the column headers in case some column headers are duplicated.
     */
    private Hashtable keyCounts;
    /**
     * true if names should be added for columns beyond the known headers.
     */
    protected boolean headerFound;
    /**
     * true if column names must be case sensitive.
     */
    private boolean respectCase;

    /**
     * Resets the maps, so the next buildHeaderMap call builds a fresh header.
     */
    @Override
    public void init(QueryContext2 service)
            throws SqlException {
        String sHeader = service.getAttribute("header");
        header = StringUtils.toBoolean(sHeader, false); 
        pushDummy = StringUtils.toBoolean(service.getAttribute("transform:pushdummy"), false);
        headerMap = new HashMap();
        keyCounts = new Hashtable();
        headerFound = false;
        respectCase = StringUtils.toBoolean(service.getAttribute("transform:respectcase"), false);
    }

    /**
     * Builds a map that stores indexes of the corresponding columns.
     *
     * @param reader data reader.
     * @throws SqlException if a column header cannot be obtained from the data reader.
     */
    @Override
    public void buildHeaderMap(PropertyBag reader)
            throws SqlException {
        // Only the first call builds the map. Later calls reuse it and clear rowsPending and
        // pushDummy, so the dummy row can only follow the first call.
        if (headerMap.size() == 0) {
            rowsPending = true;
            int counter = 0;
            // Index 0 is reserved for "rows@next", so real columns start at index 1.
            headerMap.put("rows@next", Integer.valueOf(counter++));
            for (Object name : reader.getColumnNames()) {
                if (name != null && name instanceof String) {
                    name = StringUtils.prepareName((String)name);
                    name = StringUtils.normalizeName((String)name);
                }
                // Null or empty names get getDefaultName, which returns "" here. A first unnamed
                // column is then keyed "" and a second one "1".
                if (name == null || (name instanceof String && ((String) name).length() == 0))
                    addHeader(getDefaultName(counter), counter++);
                else if (name instanceof Vector) {
                    for (String newname : (Vector<String>)name) {
                        addHeader(newname, counter++);
                    }
                } else {
                    addHeader((String) name, counter++);
                }
            }
        }
        else{
         rowsPending = false;
         pushDummy = false;
        }
        
        // Only subclasses that set headerFound name extra columns, using getColumnName for each
        // index.
        if (headerMap.size() < reader.getColumnNames().size() && headerFound) {
        	for (int i = headerMap.size(); i < reader.getColumnNames().size(); i++) {
        		addHeader(getColumnName(i), i);
        	}
        }
        reader.setColumnMap(headerMap);
    }

    /**
     * Template hook that names columns beyond the known headers when headerFound is set.
     */
    protected String getColumnName(int index) {
    	return null;
    }
    
    /**
     * Duplicate detection always uses lowercase keys, even when respectCase keeps the stored key's
     * case. Example with respectCase off: "id", "ID", "id1" become id, id1, id12, because the
     * generated id1 is itself counted at 2.
     */
    private void addHeader(String key, int counter) {

        if (!respectCase) {
            key = key.toLowerCase();
        }

        if (keyCounts.containsKey(key.toLowerCase())) { // Duplicate names get a numeric suffix
            int cnt = ((Integer) keyCounts.get(key.toLowerCase())).intValue();
            String newKey = makeUniqueName(key, cnt);
            headerMap.put(newKey, Integer.valueOf(counter));
            keyCounts.put(key.toLowerCase(), Integer.valueOf(cnt + 1));
            keyCounts.put(newKey.toLowerCase(), Integer.valueOf(cnt + 1));
        } else {
            headerMap.put(key, Integer.valueOf(counter));
            keyCounts.put(key.toLowerCase(), Integer.valueOf(1));
        }
    }

    /**
     * The suffix is the current count, so the second "x" becomes "x1" and the third "x2".
     */
    private String makeUniqueName(String key, int cnt) {
        return key + cnt;
    }


    /**
     * Template method for returning default name of the data column.
     *
     * @param index index of the column in the data row.
     * @return string used for naming column that doesn't have name.
     */
    protected String getDefaultName(int index) {
        return "";
    }

    /**
     * Determines whether header row should be processed.
     *
     * @return true if header must be parsed; false if header line should be treated as a row of values.
     */
    @Override
    public boolean isHeader() {
        return header;
    }

    @Override
    public boolean hasMoreRows() {
        return rowsPending;
    }

    @Override
    public boolean isRowsDone() {
        return rowsPending;
    }

    /**
     * Pushes a row of dummy values if TRANSFORM:PUSHDUMMY is set.
     *
     * @param source transform source.
     * @throws SqlException if exception occurs during process.
     */
    @Override
    public void pushDummyColumns(QueryContext2 source)
            throws SqlException {
        // One "a" per map entry, including the reserved "rows@next" slot.
        if (pushDummy) { // Push dummy column
            Vector dummyVals = new Vector();
            for (int i = 0; i < headerMap.size(); i++) {
                dummyVals.add("a");
            }
            source.getOutputRow().setColumnIndex(headerMap); source.getOutputRow().setValues(dummyVals); source.addRow();
        }
    }

}
