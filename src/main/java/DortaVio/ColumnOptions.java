package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The columns found while sampling documents: for each column name (kept in the order found) a
 * {@link TypeInferrer} that detects its type from the sampled values, and the last value seen.
 */
public class ColumnOptions {
	private final TypeOptions typeOptions;
	private final Hashtable<String, TypeInferrer> types = new Hashtable<String, TypeInferrer>();
	private final Hashtable<String, Object> values = new Hashtable<String, Object>();
	private final List<String> names = new ArrayList<String>();

	public ColumnOptions() {
		this(new TypeOptions());
	}

	public ColumnOptions(TypeOptions typeOptions) {
		this.typeOptions = typeOptions;
	}

	/** The type detector of the column, added when the column is new. */
	private TypeInferrer inferrerOf(String name) {
		TypeInferrer inferrer = types.get(name);
		if (inferrer == null) {
			inferrer = new TypeInferrer(name, typeOptions);
			types.put(name, inferrer);
			names.add(name);
		}
		return inferrer;
	}

	/** Adds a sampled value of the column: its type is detected from its text. */
	public void addSample(String name, Object value) {
		TypeInferrer inferrer = inferrerOf(name);
		if (value != null) {
			inferrer.detect(value.toString());
			values.put(name, value);
		}
	}

	/** Adds a sampled text value of the column. */
	public void addValue(String name, String value) {
		addSample(name, value);
	}

	/** Sets the type of the column (integer, long, double, datetime, date, time, boolean or string). */
	public void setType(String name, String typeName) {
		inferrerOf(name).setTypeName(typeName);
	}

	/** Adds a column with a sampled value. */
	public void put(String name, Object value) {
		addSample(name, value);
	}

	/** The type detectors by column name. */
	public Hashtable getTypes() {
		return types;
	}

	/** The type detectors by column name. */
	public Hashtable getColumns() {
		return types;
	}

	/** The column names in the order found. */
	public List<String> getNames() {
		return names;
	}

	/** The column names in the order found. */
	public List<String> keys() {
		return names;
	}

	/** The last value sampled for the column, or null. */
	public Object getValue(String name) {
		return values.get(name);
	}

	/** The size of the column as detected from its values. */
	public int getSize(String name) {
		TypeInferrer inferrer = types.get(name);
		return inferrer == null ? -1 : inferrer.getSize();
	}
}
