package DortaVio;

/**
 * A stored procedure call: "EXEC name @p1 = value, ...", "EXEC name value, ..." or
 * "CALL name(value, ...)". The arguments are literals or parameters; named arguments are also
 * the columns of the statement, each with its value.
 */
public class CallStatement extends JoinVisitable {
	private final boolean exec;
	private final ColumnList<LiteralValue> params = new ColumnList<LiteralValue>();
	private final ColumnList<String> paramNames = new ColumnList<String>();

	/**
	 * @param dialect dialect
	 * @param exec true for EXEC, false for CALL
	 */
	public CallStatement(DialectSupport dialect, boolean exec) {
		super(dialect);
		this.exec = exec;
		this.type = StatementType.EXEC;
	}

	/** Whether the call was written with EXEC (else CALL). */
	public boolean isExec() {
		return exec;
	}

	/** The procedure name. */
	public String getName() {
		return getTableName();
	}

	/** The argument values in order. */
	public ColumnList<LiteralValue> getParams() {
		return params;
	}

	/** The names given to the arguments (null where none was given), in order. */
	public ColumnList<String> getParamNames() {
		return paramNames;
	}

	/**
	 * Adds an argument.
	 * @param name name ("@p", without it null)
	 * @param value value
	 */
	public void addParam(String name, LiteralValue value) {
		params.add(value);
		paramNames.add(name);
		if (name != null) {
			String plain = name.startsWith("@") ? name.substring(1) : name;
			columns.add(new ColumnRef(plain, value));
		}
	}

	@Override
	public boolean isProcedureCall() {
		return true;
	}

	@Override
	public Object clone() {
		CallStatement c = new CallStatement(getDialect(), exec);
		c.copyFrom(this);
		c.params.addAll(params);
		c.paramNames.addAll(paramNames);
		return c;
	}

	/** The call as SQL. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(exec ? "EXEC " : "CALL ").append(tableRef.getQuoted('[', ']'));
		sb.append(exec ? " " : "(");
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			if (paramNames.get(i) != null) {
				sb.append(paramNames.get(i)).append(" = ");
			}
			sb.append(params.get(i).toString());
		}
		if (!exec) {
			sb.append(')');
		}
		return sb.toString().trim();
	}
}
