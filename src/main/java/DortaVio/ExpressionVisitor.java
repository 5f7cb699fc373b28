package DortaVio;

/**
 * Visits the compiled elements of a script to write them out: a code builder writes Java code
 * that rebuilds them, other visitors just list the names of the elements and keywords.
 */
public abstract class ExpressionVisitor
{
	protected StringBuilder code = new StringBuilder();
	private int variableCount;
	private int indent;

	/** The name of the visitor. */
	public abstract String getName();

	/** The prefix of a qualified name (rsb of rsb:throw), or "" when it has none. */
	public static String getPrefix(String qualifiedName)
	{
		int colon = qualifiedName == null ? -1 : qualifiedName.indexOf(':');
		return colon > 0 ? qualifiedName.substring(0, colon) : "";
	}

	/** The local part of a qualified name (throw of rsb:throw). */
	public static String getSuffix(String qualifiedName)
	{
		int colon = qualifiedName == null ? -1 : qualifiedName.indexOf(':');
		return colon >= 0 ? qualifiedName.substring(colon + 1) : qualifiedName;
	}

	/** A new variable name made of a base name and a counter. */
	public String newVariableName(String base)
	{
		variableCount++;
		String name = StringUtils.isNullOrEmpty(base) ? "v" : Character.toLowerCase(base.charAt(0)) + base.substring(1);
		return name + variableCount;
	}

	public ExpressionVisitor append(String text)
	{
		code.append(text);
		return this;
	}

	public ExpressionVisitor appendRaw(String text)
	{
		code.append(text);
		return this;
	}

	/** Appends a Java string literal. */
	public ExpressionVisitor appendQuoted(String text)
	{
		code.append('"');
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '"':
				code.append("\\\"");
				break;
			case '\\':
				code.append("\\\\");
				break;
			case '\n':
				code.append("\\n");
				break;
			case '\r':
				code.append("\\r");
				break;
			case '\t':
				code.append("\\t");
				break;
			default:
				code.append(c);
			}
		}
		code.append('"');
		return this;
	}

	public ExpressionVisitor newLine()
	{
		code.append('\n');
		for (int i = 0; i < indent; i++)
			code.append('\t');
		return this;
	}

	public ExpressionVisitor indent()
	{
		indent++;
		return this;
	}

	public ExpressionVisitor unindent()
	{
		if (indent > 0)
			indent--;
		return this;
	}

	/** Ends a statement. */
	public ExpressionVisitor endStatement()
	{
		code.append(';');
		return newLine();
	}

	/** Writes the source location of an element as a comment. */
	public ExpressionVisitor appendLocation(ParserContext element)
	{
		code.append("// ").append(element.getTag()).append(" line ").append(element.currentLine);
		return this;
	}

	/** Writes the reference to the run the code executes in. */
	public ExpressionVisitor appendContext()
	{
		code.append("context");
		return this;
	}

	/** Records the name of an element. */
	public void visitElement(String name)
	{
		code.append(name).append('\n');
	}

	public void visitKeyword(String name)
	{
		code.append(name).append('\n');
	}

	public void visitText(String text)
	{
		code.append(text).append('\n');
	}

	public void appendName(String name)
	{
		code.append(name).append('\n');
	}

	/** What was written so far. */
	public String getCode()
	{
		return code.toString();
	}

	@Override
	public String toString()
	{
		return code.toString();
	}
}
