package DortaVio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A row of a batch that changes a table row found by its key (UPDATE or DELETE): the columns, their values, and the condition on the key.
 */
public class KeyedRecord extends JoinVisitable {

	private ColumnList<AbstractSignatureNode> values = new ColumnList<AbstractSignatureNode>();
	private Expression condition;
	private Map<String, String> settings = new LinkedHashMap<String, String>();

	public KeyedRecord(TableRef2 table) {
		super(new EmptySource());
		setTable(table);
	}

	/** The values, in the order of the columns. */
	public ColumnList<AbstractSignatureNode> getValues() {
		return values;
	}

	/** The condition that finds the row, or null. */
	public Expression getCondition() {
		return condition;
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	/** The options of the statement the row came from. */
	public Map<String, String> getSettings() {
		return settings;
	}

	public void setSettings(Map<String, String> settings) {
		this.settings = settings == null ? new LinkedHashMap<String, String>() : settings;
	}

	@Override
	public Object clone() {
		KeyedRecord copy = new KeyedRecord(getTable());
		copy.copyFrom(this);
		copy.values.addAll(values);
		copy.condition = condition == null ? null : (Expression) condition.clone();
		copy.settings = new LinkedHashMap<String, String>(settings);
		return copy;
	}
}
