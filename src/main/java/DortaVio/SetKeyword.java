package DortaVio;

import java.util.Enumeration;

/**
 * Implements a SET node (<code>rsb:set</code>): sets an attribute of an item to a value.
 * The attribute is named by <code>attr</code> (<code>item.attr</code> or with <code>item</code>);
 * the value is the <code>value</code> attribute or else the text of the element, both evaluated.
 * With no attribute named, the item is created.
 */
public class SetKeyword implements ScriptStatement
{
	static final KeywordDefinition KEYWORD = new KeywordDefinition("set", "rsb:set", "api:set", "arc:set");

	private String keyword;
	protected ParserContext element;
	protected AttributeValue item;
	protected AttributeValue attribute;
	/** The value attribute, or null. */
	protected AttributeValue argument;
	/** The text of the element, when it has some. */
	protected String literalValue;
	/** The file the element was read from, or null. */
	protected String fileName;

	public SetKeyword(ParserContext ctx) throws LocatedException
	{
		this.element = ctx;
		this.keyword = ctx.getTag();
		if (ctx.source != null)
			this.fileName = ctx.source.path;
		for (Enumeration e = ctx.attributes.elements(); e.hasMoreElements();)
		{
			ItemEntry entry = (ItemEntry)e.nextElement();
			String name = entry.getName().toLowerCase();
			if (name.equals("item"))
				item = new AttributeValue(entry.getValue(), ctx);
			else if (name.startsWith("attr"))
				attribute = new AttributeValue(entry.getValue(), ctx);
			else if (name.equals("value"))
				argument = new AttributeValue(entry.getValue(), ctx);
			else
				throw new LocatedException(keyword, "Unknown attribute " + name + ".", ctx);
		}
		if (item == null && attribute == null)
			throw new LocatedException(keyword, "Attribute 'attr' or 'item' must be specified for " + keyword + ".", ctx);
		String text = ctx.getText();
		if (argument == null && text.length() > 0)
			literalValue = text;
	}

	/**
	 * Makes the keyword of its parts (as the code a {@link DefaultCodeBuilder} writes does).
	 *
	 * @param kw the name the keyword is written with
	 * @param item the item expression, or null
	 * @param attr the attribute expression, or null
	 * @param value the value expression, or null
	 * @param text the text of the element, or null
	 * @param fileName the file the keyword was read from, or null
	 */
	public SetKeyword(String kw, String item, String attr, String value, String text, String fileName) throws LocatedException
	{
		this.keyword = kw;
		if (item != null)
			this.item = new AttributeValue(item, null);
		if (attr != null)
			this.attribute = new AttributeValue(attr, null);
		if (value != null)
			this.argument = new AttributeValue(value, null);
		this.literalValue = text;
		this.fileName = fileName;
	}

	/** The name the keyword is written with. */
	public String getKeyword()
	{
		return keyword;
	}

	@Override
	public String getName()
	{
		return getKeyword();
	}

	/** The value to set: the element text or the value attribute, evaluated in the run. */
	protected String resolveValue(ServiceContext ctx) throws SqlException
	{
		if (literalValue != null)
			return new AttributeValue(literalValue, element).evaluate(ctx);
		return argument == null ? "" : argument.evaluate(ctx);
	}

	@Override
	public void execute(ServiceContext context) throws SqlException
	{
		if (element != null)
			context.setLocation(element.currentLine);
		context.enter(this);
		try
		{
			String itemName = item == null ? null : item.evaluate(context);
			String attr = attribute == null ? null : attribute.evaluate(context);
			if (StringUtils.isNullOrEmpty(attr))
			{
				context.ensureParameterSet(itemName);
				return;
			}
			Object[] target = RsbExecutionEngine.target(itemName, attr, context);
			((ParameterSet)target[0]).set((String)target[1], resolveValue(context));
		}
		catch (SqlException ex)
		{
			context.fail(this, ex);
			throw ex;
		}
		finally
		{
			context.exit(this);
		}
	}

	@Override
	public void generate(ExpressionVisitor visitor) throws SqlException
	{
		if (visitor instanceof DefaultCodeBuilder)
			writeKeyword((DefaultCodeBuilder)visitor, "RSBSetKeyWord");
		else
			visitor.visitKeyword(getKeyword());
	}

	/** Writes the code that rebuilds and runs the keyword, as an instance of the given class. */
	protected void writeKeyword(DefaultCodeBuilder builder, String className) throws SqlException
	{
		if (element != null)
			builder.appendLocation(element).newLine();
		builder.append(className + ".Exec(");
		builder.appendCall(className, getKeyword(), text(item), text(attribute), text(argument), literalValue, fileName).append(", ");
		builder.appendContext().append(")").endStatement();
	}

	private static String text(AttributeValue value)
	{
		return value == null ? null : value.getText();
	}
}
