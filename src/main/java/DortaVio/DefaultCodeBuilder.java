/*
 * Appends Java source text to the inherited code buffer. declareVariable writes "Type name = " and
 * then calls appendCall, which writes a constructor call (or a this/super call) with each argument
 * rendered according to its runtime type.
 */
package DortaVio;

/**
 * Default code builder.
 */
class DefaultCodeBuilder
    extends ExpressionVisitor
{
	

	@Override
	public String getName() {
		return "Default Code Builder";
	}

	/**
	 * The variable name comes from newVariableName seeded with toIdentifier(dataType); for
	 * declareVariable("Foo", "x", null), the buffer gets Foo, the new name, " = new Foo(", the
	 * quoted x, ", null)".
	 */
	public String declareVariable(String dataType, Object... parms) throws SqlException
	{
		String variableName = newVariableName(StringUtils.toIdentifier(dataType));
		code.append(dataType)
		 .append(" ")
		 .append(variableName)
		 .append(" = ");
		appendCall(dataType, parms);
		return variableName;
	}

	public ExpressionVisitor appendCall(String dataType, Object... parms)
	{
		// this and super get no new prefix, so they render as explicit constructor calls such as
		// this(a, b).
		if(!dataType.equals("this") && !dataType.equals("super"))
			code.append("new ");
		code.append(dataType)
		 .append("(");
		if(parms != null && parms.length > 0)
		{
			for(int i = 0; i < parms.length; i++)
			{
				if(i > 0) code.append(", ");
				if(parms[i] == null) code.append("null");
				else if(parms[i] instanceof String || parms[i] instanceof TextValue)
				{
					String str = parms[i].toString(); 
					// These two exact strings are emitted unquoted so they appear in the generated
					// code as method calls rather than string literals.
					if(str.equals("getFileBeingParsed()") || str.equals("getWorkingDirectory()")) {
						appendRaw(parms[i].toString());
					} else {
						appendQuoted(parms[i].toString());
					}
				}
				else if(parms[i] instanceof Boolean)
					appendRaw(parms[i].toString().toLowerCase());
				else if(parms[i] instanceof RawCode) {
					appendRaw(((RawCode)parms[i]).text);
				}
				else
					code.append(parms[i]);
			}
		}
		code.append(")");
		return this;
	}
}
