package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The script engine: it runs parsed scripts ({@link ScriptFile}) and operations
 * ({@link Command}) in runs ({@link ServiceContext}).
 * <p>
 * The keywords (written <code>rsb:</code>, <code>api:</code> or <code>arc:</code>) are:
 * <ul>
 * <li><code>script</code>: runs its children; a nested one with <code>method="GET,POST..."</code>
 * only for those methods (flag <code>@x-http-method</code>, GET by default);</li>
 * <li><code>info</code>: the descriptor of the script (<code>attr</code>, <code>input</code> and
 * <code>output</code> children). With the flag <code>@info</code> the run pushes the descriptor
 * (a summary item and one item per column or parameter, <code>info:*</code> and
 * <code>other:*</code> attributes) and stops; otherwise input defaults are applied;</li>
 * <li><code>set</code>/<code>unset</code> <code>attr="[item.]name" value="..."</code>
 * (names ending in '#' append);</li>
 * <li><code>call op="..." [input="item"] [out="item"]</code>: runs the children once per item
 * the operation pushes, with that item as <code>out</code> and as the default item;</li>
 * <li><code>push [op="..."] [item="..."] [input="..."]</code>: pushes the items of an operation,
 * or an item, to the output of the run;</li>
 * <li><code>check attr="..."</code>, <code>equals</code> ({@link AttributeEqualsCondition})/<code>notequals attr value</code>,
 * <code>else</code>: conditions;</li>
 * <li><code>throw code desc details</code> ({@link ThrowStatement}), <code>validate</code>, <code>try</code>/<code>catch
 * code</code>/<code>finally</code>.</li>
 * </ul>
 * Values are expressions ({@link AttributeValue}).
 */
public class RsbExecutionEngine
{
	/** The context made with the engine, for the first run. */
	public RowContext initialContext;

	private final Object host;
	private final String codepage;
	private final OperationSet operations;
	private final int flags;

	/** Stops a run (after an info request). */
	private static final class StopScript extends SqlException
	{
		StopScript()
		{
			super("rsb:stop", "The script was stopped.");
		}
	}

	public RsbExecutionEngine(Object host, String codepage, OperationSet operations, int flags)
	{
		this.host = host;
		this.codepage = codepage;
		this.operations = operations == null ? KnownOperations.create() : operations;
		this.flags = flags;
		this.initialContext = newContext();
	}

	/** Takes the context made with the engine (null once taken). */
	public synchronized RowContext takeInitialContext()
	{
		RowContext ctx = initialContext;
		initialContext = null;
		return ctx;
	}

	/** A context for a new run. */
	public RowContext newContext()
	{
		return new RequestWrapper(new ServiceContext(this), null, null);
	}

	public OperationSet getOperations()
	{
		return operations;
	}

	/** The directory of native libraries found beside the driver, or null. */
	public String getCodepage()
	{
		return codepage;
	}

	public int getFlags()
	{
		return flags;
	}

	public Object getHost()
	{
		return host;
	}

	// ---------------------------------------------------------------- running

	/** Runs a parsed script. */
	public static void run(ScriptFile script, ServiceContext context) throws SqlException
	{
		if (script.root == null)
			return;
		ScriptFile previous = context.getSource();
		context.pushSource(script);
		try
		{
			runChildren(script.root, context);
		}
		catch (StopScript stop)
		{
			// the info request is answered
		}
		finally
		{
			context.pushSource(previous);
		}
	}

	/** Whether an element is a keyword of the engine (prefix rsb, api, arc, or none). */
	public static boolean isKeyword(ParserContext node)
	{
		String prefix = node.name == null ? "" : node.name.prefix;
		return prefix.length() == 0 || prefix.equalsIgnoreCase("rsb") || prefix.equalsIgnoreCase("api") || prefix.equalsIgnoreCase("arc");
	}

	/** Runs the children of an element in order; <code>else</code> runs when the condition before it did not. */
	static void runChildren(ParserContext parent, ServiceContext context) throws SqlException
	{
		boolean lastCondition = true;
		for (int i = 0; i < parent.childCount(); i++)
		{
			ParserContext child = parent.getChild(i);
			String kw = keyword(child);
			if ("else".equals(kw))
			{
				if (!lastCondition)
					runChildren(child, context);
				lastCondition = true;
				continue;
			}
			if ("catch".equals(kw) || "finally".equals(kw))
				continue;
			Boolean result = execute(child, context);
			lastCondition = result == null || result.booleanValue();
		}
	}

	/** The keyword of an element in lower case, or null when it is not one. */
	private static String keyword(ParserContext node)
	{
		if (!isKeyword(node))
			return null;
		return node.getLocalName().toLowerCase();
	}

	/**
	 * Runs one element.
	 *
	 * @return for a condition, whether its children ran; else null.
	 */
	static Boolean execute(ParserContext node, ServiceContext context) throws SqlException
	{
		String kw = keyword(node);
		if (kw == null)
			return null;
		context.enter(node);
		context.setLocation(node.currentLine);
		try
		{
			if (kw.equals("script"))
			{
				boolean nested = node.getParent() != null && node.getParent().getParent() != null;
				ScopeEntry scope = node.node instanceof ScopeEntry ? (ScopeEntry)node.node : new ScopeEntry(node);
				if (!nested || scope.appliesTo(context.getMethod()))
				{
					context.getState().scopes.push(scope);
					try
					{
						runChildren(node, context);
					}
					finally
					{
						context.getState().scopes.pop();
					}
				}
			}
			else if (kw.equals("info"))
				info(node, context);
			else if (kw.equals("set"))
				set(node, context);
			else if (kw.equals("unset"))
				unset(node, context);
			else if (kw.equals("call"))
				call(node, context);
			else if (kw.equals("push"))
				push(node, context);
			else if (kw.equals("check"))
				return Boolean.valueOf(check(node, context));
			else if (kw.equals("equals") || kw.equals("equal"))
			{
				AttributeEqualsCondition condition = new AttributeEqualsCondition(node);
				boolean holds = condition.evaluate(context);
				if (holds)
					runChildren(node, context);
				return Boolean.valueOf(holds);
			}
			else if (kw.equals("notequals"))
				return Boolean.valueOf(compare(node, context, false));
			else if (kw.equals("throw"))
				new ThrowStatement(node).execute(context);
			else if (kw.equals("validate") || kw.equals("assert"))
				validate(node, context);
			else if (kw.equals("try"))
				tryBlock(node, context);
			else
				throw new LocatedException("rsb:UnknownKeyword", "Unknown keyword " + node.getDisplayName() + ".", node);
			return null;
		}
		catch (SqlException e)
		{
			if (!(e instanceof StopScript))
				context.fail(node, e);
			throw e;
		}
		finally
		{
			context.exit(node);
		}
	}

	// ---------------------------------------------------------------- keywords

	private static String eval(ParserContext node, String attr, ServiceContext context) throws SqlException
	{
		String raw = node.getAttribute(attr);
		if (raw == null)
			return null;
		return new AttributeValue(raw, node).evaluate(context);
	}

	/** Splits item.attr into its item and attribute (the default item when there is no known item). */
	static Object[] target(String item, String attr, ServiceContext context)
	{
		if (StringUtils.isNullOrEmpty(item))
		{
			int dot = attr.indexOf('.');
			if (dot > 0 && context.getParameterSet(attr.substring(0, dot)) != null)
				return new Object[] {context.getParameterSet(attr.substring(0, dot)), attr.substring(dot + 1)};
			return new Object[] {context.getCurrentSet(), attr};
		}
		return new Object[] {context.ensureParameterSet(item), attr};
	}

	private static void set(ParserContext node, ServiceContext context) throws SqlException
	{
		String attr = eval(node, "attr", context);
		String item = eval(node, "item", context);
		String value = node.hasAttribute("value") ? eval(node, "value", context) : new AttributeValue(node.getText(), node).evaluate(context);
		if (StringUtils.isNullOrEmpty(attr))
		{
			if (StringUtils.isNullOrEmpty(item))
				throw new LocatedException("rsb:set", "Attribute 'attr' or 'item' must be specified for " + node.getDisplayName() + ".", node);
			context.ensureParameterSet(item);
			return;
		}
		Object[] t = target(item, attr, context);
		((ParameterSet)t[0]).set((String)t[1], value);
	}

	private static void unset(ParserContext node, ServiceContext context) throws SqlException
	{
		String attr = eval(node, "attr", context);
		String item = eval(node, "item", context);
		if (StringUtils.isNullOrEmpty(attr))
		{
			if (!StringUtils.isNullOrEmpty(item))
				context.removeParameterSet(item);
			return;
		}
		Object[] t = target(item, attr, context);
		((ParameterSet)t[0]).remove((String)t[1]);
	}

	/** The input of an operation: the named item, or the input of the run with the default item over it. */
	private static ParameterSet operationInput(ParserContext node, ServiceContext context) throws SqlException
	{
		String inputName = eval(node, "input", context);
		ParameterSet input = new ParameterSet(ServiceContext.INPUT_ITEM);
		if (!StringUtils.isNullOrEmpty(inputName))
		{
			for (String n : inputName.split(","))
				input.copyFrom(context.ensureParameterSet(n.trim()), true);
		}
		else
		{
			input.copyFrom(context.getParameters(), true);
			if (context.getCurrentSet() != context.getParameters())
				input.copyFrom(context.getCurrentSet(), true);
		}
		return input;
	}

	private static void call(final ParserContext node, final ServiceContext context) throws SqlException
	{
		String op = eval(node, "op", context);
		if (StringUtils.isNullOrEmpty(op))
			throw new LocatedException("rsb:call", "Attribute 'op' must be specified for " + node.getDisplayName() + ".", node);
		String out = eval(node, "out", context);
		if (StringUtils.isNullOrEmpty(out))
			out = eval(node, "output", context);
		final String outName = StringUtils.isNullOrEmpty(out) ? "_out" + node.position : out;
		ParameterSet input = operationInput(node, context);
		final List<PropertyBag> rows = new ArrayList<PropertyBag>();
		context.executeCommand(op, input, new Operation()
		{
			@Override
			public void handleRow(PropertyBag row) throws SqlException
			{
				if (node.childCount() == 0)
					return;
				ParameterSet item = ParameterSet.fromPropertyBag(outName, row);
				context.setParameterSet(outName, item);
				ParameterSet previous = context.getCurrentSet();
				context.setCurrentSet(item);
				try
				{
					runChildren(node, context);
				}
				finally
				{
					context.setCurrentSet(previous);
				}
			}
		});
	}

	private static void push(ParserContext node, ServiceContext context) throws SqlException
	{
		String op = eval(node, "op", context);
		if (!StringUtils.isNullOrEmpty(op))
		{
			context.executeCommand(op, operationInput(node, context), null);
			return;
		}
		String item = eval(node, "item", context);
		ParameterSet toPush = StringUtils.isNullOrEmpty(item) ? context.getCurrentSet() : context.getParameterSet(item);
		if (toPush == null)
			throw new LocatedException("rsb:push", "The item " + item + " does not exist.", node);
		context.pushItem(toPush);
	}

	private static String[] valuesOf(ParserContext node, ServiceContext context) throws SqlException
	{
		String attr = eval(node, "attr", context);
		String item = eval(node, "item", context);
		if (StringUtils.isNullOrEmpty(attr))
			throw new LocatedException(node.getTag(), "Attribute 'attr' must be specified for " + node.getDisplayName() + ".", node);
		ParameterSet set;
		if (!StringUtils.isNullOrEmpty(item))
			set = context.getParameterSet(item);
		else
		{
			Object[] t = target(null, attr, context);
			set = (ParameterSet)t[0];
			attr = (String)t[1];
			if (!set.contains(attr) && set != context.getParameters())
				set = context.getParameters();
		}
		if (set == null || !set.contains(attr))
			return null;
		return set.getValues(attr);
	}

	private static boolean check(ParserContext node, ServiceContext context) throws SqlException
	{
		String[] values = valuesOf(node, context);
		boolean ok = values != null && values.length > 0 && !StringUtils.isNullOrEmpty(values[0]);
		if (ok && node.hasAttribute("value"))
			ok = values[0].equals(eval(node, "value", context));
		if (ok)
			runChildren(node, context);
		return ok;
	}

	private static boolean compare(ParserContext node, ServiceContext context, boolean equal) throws SqlException
	{
		String[] values = valuesOf(node, context);
		String actual = values == null || values.length == 0 ? null : values[0];
		String expected = eval(node, "value", context);
		boolean ignoreCase = "ignore".equalsIgnoreCase(node.getAttribute("case")) || "insensitive".equalsIgnoreCase(node.getAttribute("case"));
		boolean same = actual != null && expected != null && (ignoreCase ? actual.equalsIgnoreCase(expected) : actual.equals(expected));
		boolean ok = same == equal;
		if (ok)
			runChildren(node, context);
		return ok;
	}

	private static void validate(ParserContext node, ServiceContext context) throws SqlException
	{
		String attr = eval(node, "attr", context);
		String item = eval(node, "item", context);
		if (attr == null && item == null)
			throw new LocatedException(node.getTag(), "Attribute 'item' or 'attr' must be specified for " + node.getDisplayName() + ".", node);
		ParameterSet set = item == null ? null : context.getParameterSet(item);
		boolean ok;
		if (attr == null)
			ok = set != null;
		else
		{
			if (item == null)
			{
				Object[] t = target(null, attr, context);
				set = (ParameterSet)t[0];
				attr = (String)t[1];
				if (!set.contains(attr))
					set = context.getParameters();
			}
			ok = set != null && !StringUtils.isNullOrEmpty(set.getValue(attr));
		}
		if (!ok)
		{
			String code = eval(node, "code", context);
			String message = eval(node, "desc", context);
			if (message == null)
				message = eval(node, "message", context);
			if (message == null)
				message = "The " + (attr == null ? item : attr) + " setting is required.";
			throw new LocatedException(code == null ? node.getTag() : code, message, node);
		}
	}

	private static void tryBlock(ParserContext node, ServiceContext context) throws SqlException
	{
		try
		{
			runChildren(node, context);
		}
		catch (StopScript stop)
		{
			throw stop;
		}
		catch (SqlException e)
		{
			ParserContext handler = null;
			for (int i = 0; i < node.childCount() && handler == null; i++)
			{
				ParserContext c = node.getChild(i);
				if ("catch".equals(keyword(c)))
				{
					String code = c.getAttribute("code");
					if (StringUtils.isNullOrEmpty(code) || code.equals("*") || code.equalsIgnoreCase(e.getCode()))
						handler = c;
				}
			}
			if (handler == null)
				throw e;
			ParameterSet err = context.newParameterSet("_error");
			err.set("code", e.getCode());
			err.set("message", e.getMessage());
			runChildren(handler, context);
		}
		finally
		{
			for (int i = 0; i < node.childCount(); i++)
			{
				ParserContext c = node.getChild(i);
				if ("finally".equals(keyword(c)))
					runChildren(c, context);
			}
		}
	}

	// ---------------------------------------------------------------- rsb:info

	private static void info(ParserContext node, ServiceContext context) throws SqlException
	{
		if (context.isInfoRequest())
		{
			PropertyBag summary = PropertyBagFactory.create();
			summary.set("info:type", "summary");
			String title = node.getAttribute("title");
			summary.set("info:title", title == null ? "" : title);
			summary.set("info:name", title == null ? "" : title);
			for (int i = 0; i < node.attributes.size(); i++)
			{
				ItemEntry a = (ItemEntry)node.attributes.get(i);
				String key = infoKey(a);
				if (key != null && !key.equals("info:title"))
					summary.set(key, a.getValue());
			}
			context.emit(summary);
			for (int i = 0; i < node.childCount(); i++)
			{
				ParserContext c = node.getChild(i);
				String kind = c.getLocalName().toLowerCase();
				String type;
				if (kind.equals("attr") || kind.equals("output"))
					type = "output";
				else if (kind.equals("input"))
					type = "input";
				else
					continue;
				PropertyBag row = PropertyBagFactory.create();
				row.set("info:type", type);
				for (int j = 0; j < c.attributes.size(); j++)
				{
					ItemEntry a = (ItemEntry)c.attributes.get(j);
					String key = infoKey(a);
					if (key != null)
						row.set(key, a.getValue());
				}
				context.emit(row);
			}
			throw new StopScript();
		}
		ParameterSet input = context.getParameters();
		for (int i = 0; i < node.childCount(); i++)
		{
			ParserContext c = node.getChild(i);
			if (!c.getLocalName().equalsIgnoreCase("input"))
				continue;
			String name = c.getAttribute("name");
			String def = c.getAttribute("default");
			if (name != null && def != null && !input.contains(name))
				input.set(name, new AttributeValue(def, c).evaluate(context));
		}
	}

	/** The key of a descriptor attribute in an info item: info:name, info:datatype, other:... */
	private static String infoKey(ItemEntry a)
	{
		String name = a.getName();
		String lower = name.toLowerCase();
		if (lower.startsWith("other:"))
			return name;
		if (lower.startsWith("xmlns"))
			return null;
		String local = a.getLocalName() == null ? lower : a.getLocalName().toLowerCase();
		if (local.equals("type"))
			return "info:datatype";
		if (local.equals("desc") || local.equals("description"))
			return "info:description";
		if (local.equals("key"))
			return "info:iskey";
		if (local.equals("readonly"))
			return "info:isreadonly";
		if (local.equals("nullable"))
			return "info:isnullable";
		if (local.equals("columnsize") || local.equals("size"))
			return "info:columnsize";
		return "info:" + local;
	}
}
