/*
 * Streams query results as CSV or tab-separated text, one call per row. configure picks the
 * delimiter from the request format, sets the Content-Disposition file name and reads the filename
 * and columnnames parameters. The first writeRow call builds the header and fills the columns list
 * that fixes which values every later data row holds and in what order. Each row and error is
 * added to a shared buffer and written to the context output at once, so no more than one row is
 * held in memory.
 */
package DortaVio;

import java.util.Vector;

public class CsvTsvWriter extends AbstractResultWriter {
	public final static String EXCEL_CONTENT_TYPE = "application/vnd.ms-excel";
	public final static String TSV_CONTENT_TYPE = "text/tsv";

	/**
	 * Set by configure to a comma for the "csv" format and to a tab for any other format;
	 * escapeField quotes fields that contain it.
	 */
	private char delimiter = ',';
	/**
	 * Holds text not yet written; flushOutput empties it after each row or error.
	 */
	private StringBuffer buffer = new StringBuffer();
	private boolean excludeRss = false;
	/**
	 * Null until the first row, which is how writeRow knows to emit the header; afterwards it
	 * holds the original names of the columns that made it into the header.
	 */
	private Vector columns = null;
	private String lineEnd = "\r\n";
	/**
	 * Counts data rows written; a nonzero value means the next row or error must first close the
	 * previous line.
	 */
	private int rowCount = 0;
	private Vector selectedColumns;


  private String buildHeader(ParameterSet currentSet) throws SqlException {
    StringBuilder buffer = new StringBuilder();
    boolean first = true;
    
    // Columns with no metadata, rss-namespace columns when excludeRss is set, and columns rejected
    // by the filter are all left out of both the header and the columns list, so data rows skip
    // them too.
    if (allColumns) {
    	selectedColumns = getAllColumnNames();
    } else {
      selectedColumns = currentSet.getColumnNames((String) null, false);
    }
		for (int i=0;i<selectedColumns.size();i++) {
			String origname = (String)selectedColumns.elementAt(i);

			ColumnNameInfo cm = EnumerationUtils.findMetadata(origname);
			if (cm != null) {
				if ((cm.namespace!=null) && cm.namespace.equals("rss") && excludeRss) {
				} else {
				  // filter columns by the configured column filter
	        if ((columnFilter.size() > 0 ) && (!columnFilter.containsKey(cm.name) ) && (!columnFilter.containsKey("*") )) {
	          continue; // skip current column
	        }
	        if (!first) {
						buffer.append(delimiter);
					} else {
						first = false;
					}

					columns.add(origname);

					StringBuilder colname = new StringBuilder();
					if (useBareNames) {
						colname.append(cm.name);
					} else {
						colname.append(StringUtils.qualifyName(this.tableNameOf(cm.name), cm.name));
					}
					// The index checks the position in selectedColumns, not in the header, so if
					// the first selected column is skipped no lowercasing happens; for example
					// "ID_CUSTOMER" in that position becomes "id_customer".
					if (i==0) {
						if (colname.toString().equals("ID") ||
								colname.toString().startsWith("ID_")) {
							colname = new StringBuilder(colname.toString().toLowerCase());
						}
					}
					buffer.append(escapeField(colname.toString()));
				}
			}

		}
		// Format the header row prior to returning
		buffer.append(lineEnd);				

		return buffer.toString();
	}

	/** Build data row using current ParameterSet */
	private String buildRow(ParameterSet currentSet) throws SqlException {
		StringBuilder buffer = new StringBuilder();
		// Add values to CSV row
		for (int j=0;j<columns.size();j++) {
			if (j!=0) {
				buffer.append(delimiter);
			}
			String colname = (String)columns.elementAt(j);
			String value = formatCell(currentSet, colname);
			
			buffer.append(value);
		}
		
		return buffer.toString();
	}
	
	/** Format data for the cell before adding to the buffer */
	private String formatCell(ParameterSet currentSet, String colName) throws SqlException {
		String alias = this.aliasOf(colName);
		String value = this.joinVector(currentSet.getValueList(colName, true));

		if (!StringUtils.isEmpty(alias) && !StringUtils.isEmpty(value)) {
			 value = this.convertValue(value, alias);
		}

		return escapeField(value);
	}


	/** Escape a field through double-quote CSV conventions */ 
	private String escapeField(String field) {
		String result = "";
			
		boolean no_comma = true;
		boolean has_quote = false;
		
		if (field.indexOf(delimiter) != -1) {
			no_comma = false;
		}
		
		if (field.indexOf('"') != -1) {
			has_quote = true;
		}
				
		if (!no_comma || has_quote) {
			result += "\"";
		}

		// Carriage returns and line feeds are dropped even inside quotes, so a single record never
		// spans more than one line.
		for (int k=0;k<field.length();k++) {
			char c = field.charAt(k);
			
			if (c=='"') {
				result += "\"\"";
			} else if (c=='\r' || c=='\n') {
				// line breaks are dropped
			} else {
				result += c;
			}				
		}
			
		if (!no_comma || has_quote) {
			result += "\"";
		}

		return result;
	}


	/** Quote a file name for the Content-Disposition header */
	private static String quoteFileName(String name) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Control characters, DEL, double quotes and backslashes are removed rather than
			// escaped, so the name can't end the quoted header value early.
			if (c < 0x20 || c == 0x7f || c == '"' || c == '\\') {
				continue;
			}
			sb.append(c);
		}
		sb.append('"');
		return sb.toString();
	}

	@Override
	public void writeRow(ServiceContext context, ParameterSet row) throws SqlException {
		//for each row, append a line

		if (rowCount!=0) {
			buffer.append(lineEnd);
		}

		if (columns == null) {
			columns = new Vector();
			buffer.append(buildHeader(row));
		}
		
		// Format one row prior to returning
		buffer.append(buildRow(row));

		rowCount++;

		//don't hold everything in memory
		this.flushOutput(context);
	}

	@Override
	public void beginOutput(ServiceContext context) throws SqlException {
	}

	protected void flushOutput(ServiceContext context) throws SqlException {
		try {
			byte[] data = StringUtils.toBytes(this.buffer.toString());

			if (context.output!=null) {
				context.output.write(data);
				context.output.flush();
			}
			// The buffer is reset even when there is no output stream, in which case the text is
			// dropped.
			this.buffer = new StringBuffer();
		} catch (Exception e) {
			throw new SqlException("rsb:console_repsonse", "Unable to write csv/tsv to the response.The write failed because of the following error."+WriteException.describe(e));
		}
	}

	/**
	 * Null gives an empty string, one element is returned as it is, and several are joined with
	 * single spaces, for example ["a","b"] gives "a b".
	 */
	private String joinVector(Vector list) {
	String out = "";
	if (list != null) {
		if (list.size()==1) {
			out = (String)list.elementAt(0);
		} else {
			for (int i=0;i<list.size();i++) {
		if (i!=0) out += " ";
		out += (String)list.elementAt(i);
			}
		}
		}
	return out;
	}

	@Override
	public void writeError(ServiceContext context, SqlException e) throws SqlException {

		if (this.rowCount!=0) {
			this.buffer.append(lineEnd);
		}

		// Error code and message go out as two escaped fields on their own line, following any
		// rows already written.
		this.buffer.append(escapeField("rsb:ecode:: " + e.getErrorCode()));
		this.buffer.append(delimiter);
		this.buffer.append(escapeField("rsb:emessage:: "+e.getMessage()));

		this.flushOutput(context);
	}

	@Override
	public void configure(ServiceContext context) throws SqlException {
		super.configure(context);

		String format = context.request.format;
		if (EnumerationUtils.hasParameter("ex_non_rss", context.request)) {
			excludeRss = true;
		}

		String resource = null;
		String title = null;
		//look for a filename, use that for the resource name
		if (EnumerationUtils.hasParameter("filename", context.request)) {
			String query = context.request.queryString;
			// The added one skips the character that follows the parameter name; for
			// "filename=out.csv\tx=1" start is 9 and the tab is at 16, giving "out.csv". Without a
			// tab the value runs to the end of the query string.
			int start = query.indexOf("filename") + "filename".length()+1;
			int end = query.indexOf('\t',start);
			if (end>start) {
				resource = query.substring(start, end);
			} else {
				resource = query.substring(start);
			}
		} else {
			Document doc = context.getDocument();
			title = doc.getProperty("rss:title");
		}

		if (format.equals("csv")) {
			String fileName = "rssbus.csv";
			if (resource != null) {
				//display filename given
				fileName = resource;
			} else if (title != null) {
				//suggest Document title + .csv
				fileName = title + ".csv";
			}

			//modify the content-disposition header
			if ( context.getAttribute("_httpheaders") != null ) {
				context.getAttribute("_httpheaders").setHeader("Content-Disposition", "attachment; filename="+quoteFileName(fileName));
			}

			delimiter = ',';
		} else {
			String fileName = "rssbus.tsv";
			if (resource != null) {
				//display filename given
				fileName = resource;
			} else if (title != null) {
				//suggest Document title + .tsv
				fileName = title + ".tsv";
			}

			//modify the content-disposition header
			if ( context.getAttribute("_httpheaders") != null ) {
				 context.getAttribute("_httpheaders").setHeader("Content-Disposition", "attachment; filename="+quoteFileName(fileName));
			}

			delimiter = '\t';
		}
		
	  // Prepare list of schema columns to be displayed in report
	  String columnNames = null;
	  if (EnumerationUtils.hasParameter("columnnames", context.request)) {
			String query = context.request.queryString;
			int start = query.indexOf("columnnames") + "columnnames".length()+1;
			int end = query.indexOf('\t',start);
			if (end>start) {
				columnNames = query.substring(start, end);
			} else {
				columnNames = query.substring(start);
			}			
		} 
	  if (!StringUtils.isBlank(columnNames)) {
	    selectedColumns = new Vector();
	    // Names are trimmed, split on commas and lowercased, so "Name, City" gives "name" and
	    // "city".
	    String[] columns = StringUtils.split(columnNames, true, ',');
	    for (String col : columns) {
	      selectedColumns.add(col.toLowerCase());
      }
    }
	}
}
