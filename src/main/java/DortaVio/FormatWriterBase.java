package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An abstract class representing a generic writer for a single result set.
 */
public abstract class FormatWriterBase {
	
	/**
	 * The aggregate names, keyed by aggregate path.
	 */
    public Hashtable aggregateNames = new Hashtable();

    /**
     * The names for all elements in the result set.
     */
    public Hashtable elementNames = new Hashtable();
    
    /**
     * The delimited names for all elements in the result set.
     */
    public Hashtable delimitedNames = new Hashtable();
    
    /**
     * A list of repeated elements.
     */
    public ArrayList<String> repeatElementPaths = new ArrayList<String>();
    
    /**
     * A list of repeat elements with a sub repeat element.
     */
    public ArrayList<String> subRepeatElements = new ArrayList<String>();
    
    
    public QueryContext2 settings;
    
    public ErrorPatternMatcher writer;

    /** Finds the error a service reports in the body of the response, or null. */
    public ErrorPatternMatcher errorHandler;
    
    /**
     * Starts at 0 and only grows through enterLevel; nothing here lowers it.
     */
    protected int depth;

    /**
     * Constructor for the FormatWriterBase class.
     */
    public FormatWriterBase() {
    }
    
    /**
     * Constructor for the FormatWriterBase class.
     * @param ctx The QueryContext2 containing information about the pending SQL command.
     */
    public FormatWriterBase(QueryContext2 ctx) throws SqlException {
    	this(ctx, true);
    }
    
    /**
     * Constructor for the FormatWriterBase class.
     * @param ctx The QueryContext2 containing information about the pending SQL command.
     */
    public FormatWriterBase(QueryContext2 ctx, boolean start) throws SqlException {
    	// settings is set before loadSettings and start so that both can read it. Pass start=false
    	// to defer start().
    	settings = ctx;
        loadSettings(ctx);
        if (start) {
        	start();
        }
    }
    
    /**
     * Initialize the ErrorPatternMatcher.
     */
    public void initialize() throws SqlException {
    	// Replaces any earlier matcher and reads whatever settings holds when called.
    	writer = new ErrorPatternMatcher(settings);
    }

    /**
     * Load settings into internal collections/arrays.
     */
    public abstract void loadSettings(QueryContext2 ctx) throws SqlException;

    /**
     * Start writing an individal resultset.
     */
    public abstract void start()  throws SqlException;
    
    /**
     * Write a generic string.
     */
    public abstract void writeString(String str);
    
    /**
     * Write a generic object.
     */
    public abstract void writeObject(Object obj);
    
    /**
     * Write a special character.
     */
    public abstract void writeChars(char[] c, int depth, int dataSize) throws Exception;
    
    /**
     * Finish writing an individal resultset.
     */
    public abstract void finish() throws SqlException;

    /**
     * Return the enum value of this writer based on the instance type.
     */ 
    public FlattenMode getFormat() {
		// The first match wins, so a subclass of a listed type reports its parent's mode. A writer
		// matching none of these reports RAW. createWriter(XML) builds an XmlStreamFlattenWriter,
		// so the mode read back here can differ from the one asked for.
		if (this instanceof JsonWriter) {
			return FlattenMode.JSON;
		} else if (this instanceof JsonStreamWriter) {
			return FlattenMode.JSON_STREAM;
		} else if (this instanceof JsonStreamAggregatesWriter) {
			return FlattenMode.JSON_STREAM_AGGREGATES;
		} else if (this instanceof JsonStreamIndexedWriter) {
			return FlattenMode.JSON_STREAM_INDEXED;
		} else if (this instanceof XmlContentHandler) {
			return FlattenMode.XML_STREAM_AGGREGATES;
        } else if (this instanceof XmlStreamFlattenWriter) {
			return FlattenMode.XML_STREAM_FLATTEN;
        } else if (this instanceof XmlStreamIndexedWriter) {
			return FlattenMode.XML_STREAM_INDEXED;
		} else if (this instanceof FileOutputWriter) {
			return FlattenMode.FILEWRITER;
        } else if (this instanceof CsvWriter) {
		 	return FlattenMode.CSV;
		}
		return FlattenMode.RAW;
    }
    
    /**
     * Always returns null; the format is available from getFormat().
     */
    public String getName() {
    	return null;
    }

    public int getDepth() {
    	return depth;
    }

    /** The content type of the response, when its headers gave one. */
    protected String responseContentType;

    public void setContentType(String contentType) {
    	responseContentType = contentType;
    }

    public String getResponseContentType() {
    	return responseContentType;
    }

    /** Takes the settings of a context: the context, and the names and paths of its options. */
    protected void initContext(QueryContext2 ctx) throws SqlException {
    	// Unlike the constructor, this reads OpSettings when present and does not call start().
    	settings = ctx;
    	loadOpSettings(ctx);
    }

    /** Enters a nested level of the response. */
    public void enterLevel(QueryContext2 ctx) throws SqlException {
    	// Only counts levels; ctx is not read here.
    	depth++;
    }

    /** The element names the reader gives to paths (path to name). */
    public Hashtable getViewOptions() {
    	// Returns the live table, not a copy, so changes by the caller show up in elementNames.
    	return elementNames;
    }

    /**
     * Load settings from the OpSettings collection, if any.
     * @param ctx The QueryContext2 containing information about the pending SQL command.
     */
    public void loadOpSettings(QueryContext2 ctx) throws SqlException {
    	// The cast throws ClassCastException if OpSettings holds another type. Without OpSettings
    	// the plain context options are read instead.
    	JsonOpSettings opSettings = (JsonOpSettings) ctx.getObject("OpSettings");
		if (opSettings==null) {
			loadDefaultSettings(ctx);
			return;
		}
		
		// Entries are merged into the existing collections. A second call appends the list entries
		// again, and a repeated map key keeps the last value.
		aggregateNames.putAll(opSettings.getAggregateNames());
		elementNames.putAll(opSettings.getElementNames());
		repeatElementPaths.addAll(opSettings.getRepeatElementPaths());
		subRepeatElements.addAll(opSettings.getSubRepeatElements());
		delimitedNames.putAll(opSettings.getDelimitedNames());
    }

    /**
     * Create a FormatWriterBase instance based on the given enum.
     * @param formatEnum The enum of the desired Format.
     * @param ctx The QueryContext2 containing information about the pending SQL command.
     */
    public static FormatWriterBase createWriter(FlattenMode formatEnum, QueryContext2 ctx) throws SqlException {
    	if (formatEnum == FlattenMode.JSON) {
		    return new JsonWriter(ctx);
		} else if (formatEnum == FlattenMode.JSON_STREAM) {
			return new JsonStreamWriter(ctx);
		} else if (formatEnum == FlattenMode.JSON_STREAM_AGGREGATES) {
			return new JsonStreamAggregatesWriter(ctx);
		} else if (formatEnum == FlattenMode.JSON_STREAM_INDEXED) {		
			return new JsonStreamIndexedWriter(ctx);			
		} else if (formatEnum == FlattenMode.JSON_STREAM_FLATTEN) {		
			return new JsonStreamFlattenWriter(ctx);			
		} else if (formatEnum == FlattenMode.XML) {
			return new XmlStreamFlattenWriter(ctx);
		} else if (formatEnum == FlattenMode.XML_STREAM_AGGREGATES) {
			return new XmlContentHandler(ctx);
		} else if (formatEnum == FlattenMode.FILEWRITER) {
			// The output path comes from the context's "filepath" option.
			return new FileOutputWriter(ctx, ctx.getString("filepath"));
		} 
		
		// Any other mode, such as CSV, RAW, XML_STREAM_FLATTEN or XML_STREAM_INDEXED, gets a
		// ResultContext.
		return new ResultContext(ctx);
    }

    /**
     * Loads the aggregate, element, repeat element and delimited name settings
     * from the context.
     * @param ctx The QueryContext2 containing information about the pending SQL command.
     */
    public void loadDefaultSettings(QueryContext2 ctx) throws SqlException {
        int i;

        // Paths and names pair by index, and the name option's count drives each loop. For
        // example, aggregatename a,b with aggregatepath /x,/y gives {/x=a, /y=b}. Hashtable
        // rejects null, so a missing path or name throws NullPointerException.
        for (i = 0; i < ctx.getCount("aggregatename"); i++) {
			aggregateNames.put(ctx.getItem("aggregatepath", i), ctx.getItem("aggregatename", i));
        }

        for (i = 0; i < ctx.getCount("elementname"); i++) {
			elementNames.put(ctx.getItem("elementpath", i), ctx.getItem("elementname", i));
        }

        // List options keep their order and any duplicates.
        for (i = 0; i < ctx.getCount("repeatelementxpath"); i++) {
			repeatElementPaths.add(ctx.getItem("repeatelementxpath", i));
        }

        for (i = 0; i < ctx.getCount("subrepeatelement"); i++) {
			subRepeatElements.add(ctx.getItem("subrepeatelement", i));
        }

        for (i = 0; i < ctx.getCount("delimitedname"); i++) {
			delimitedNames.put(ctx.getItem("delimitedpath", i), ctx.getItem("delimitedname", i));
        }
    }
    
}
