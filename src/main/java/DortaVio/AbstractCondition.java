package DortaVio;

/**
 * Base of the condition keywords of a script (rsb:equals...): the attribute tested (in an
 * optional item), the value it is compared with, the comparison, and the element whose children
 * run when the condition holds. The action "break" stops the enclosing block instead.
 */
public abstract class AbstractCondition implements ScriptStatement
{
	protected ParserContext element;
	protected AttributeValue attribute;
	protected AttributeValue item;
	protected AttributeValue value;
	protected AttributeValue expression;
	protected String action;
	/** equals, equalsignorecase, notequals, contains, greater, less. */
	protected String operator = "equals";

	/** Whether the condition holds in a run. */
	public boolean evaluate(ServiceContext context) throws SqlException
	{
		String attr = attribute.evaluate(context);
		ParameterSet set = null;
		if (item != null)
			set = context.getParameterSet(item.evaluate(context));
		else
		{
			int dot = attr.indexOf('.');
			if (dot > 0 && context.getParameterSet(attr.substring(0, dot)) != null)
			{
				set = context.getParameterSet(attr.substring(0, dot));
				attr = attr.substring(dot + 1);
			}
			else
			{
				set = context.getCurrentSet();
				if (set == null || !set.contains(attr))
					set = context.getParameters();
			}
		}
		String actual = set == null ? null : set.getValue(attr);
		String expected = value == null ? "" : value.evaluate(context);
		return compare(actual, expected);
	}

	/** Compares the value of the attribute (null when it is not set) with the expected value. */
	protected boolean compare(String actual, String expected)
	{
		if (actual == null)
			return operator.equals("notequals");
		if (operator.equals("equalsignorecase"))
			return actual.equalsIgnoreCase(expected);
		if (operator.equals("notequals"))
			return !actual.equals(expected);
		if (operator.equals("contains"))
			return actual.contains(expected);
		if (operator.equals("greater") || operator.equals("less"))
		{
			int c;
			try
			{
				c = Double.compare(Double.parseDouble(actual.trim()), Double.parseDouble(expected.trim()));
			}
			catch (NumberFormatException e)
			{
				c = actual.compareTo(expected);
			}
			return operator.equals("greater") ? c > 0 : c < 0;
		}
		return actual.equals(expected);
	}

	/** Runs the children of the element when the condition holds. */
	@Override
	public void execute(ServiceContext context) throws SqlException
	{
		context.enter(this);
		try
		{
			if (evaluate(context))
				RsbExecutionEngine.runChildren(element, context);
		}
		catch (SqlException e)
		{
			context.fail(this, e);
			throw e;
		}
		finally
		{
			context.exit(this);
		}
	}

	@Override
	public void generate(ExpressionVisitor visitor) throws SqlException
	{
		visitor.visitKeyword(getName());
	}
}
