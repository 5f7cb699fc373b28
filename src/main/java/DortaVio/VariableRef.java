package DortaVio;

/**
 * A reference to a session variable (@@name) in an expression.
 */
public class VariableRef extends Column {

	public VariableRef(String name) {
		super(name, null, null);
	}

	/** The variable has one value for the whole statement. */
	@Override
	public boolean isEmptyNode() {
		return true;
	}

	@Override
	public Object clone() {
		VariableRef copy = new VariableRef(name);
		copy.alias = alias;
		return copy;
	}

	@Override
	public String toSql() {
		return "@@" + name;
	}
}
