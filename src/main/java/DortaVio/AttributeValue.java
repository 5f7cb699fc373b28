package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute value of a script, with its expressions: text in which
 * <code>[item.attr | formatter(arg, 'arg', [other]) | ...]</code> is replaced by the value of the
 * attribute, passed through the formatters. An attribute without item is looked up in the
 * default item, then in the input item <code>_input</code>; <code>\[</code> and <code>\]</code>
 * stand for brackets.
 */
public class AttributeValue
{
	private final String text;
	private final ParserContext element;
	private final List<Object> parts;

	/** An expression: attribute reference (or quoted literal) and formatter calls. */
	private static class Expr
	{
		String literal;
		String attribute;
		List<Call> calls = new ArrayList<Call>();
	}

	private static class Call
	{
		String name;
		List<Object> args = new ArrayList<Object>();
	}

	public AttributeValue(String text, ParserContext element) throws LocatedException
	{
		this.text = text == null ? "" : text;
		this.element = element;
		this.parts = new ArrayList<Object>();
		int[] pos = {0};
		parseText(this.text, pos, false, parts);
	}

	public String getText()
	{
		return text;
	}

	/** Whether the value holds no expression. */
	public boolean isLiteral()
	{
		for (Object p : parts)
			if (p instanceof Expr)
				return false;
		return true;
	}

	/** Evaluates the value in a run of the engine. */
	public String evaluate(ServiceContext context) throws SqlException
	{
		StringBuilder sb = new StringBuilder();
		for (Object p : parts)
		{
			if (p instanceof String)
				sb.append((String)p);
			else
				sb.append(evaluate((Expr)p, context));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- evaluation

	private String evaluate(Expr expr, ServiceContext context) throws SqlException
	{
		String[] values;
		if (expr.literal != null)
			values = new String[] {expr.literal};
		else
			values = lookup(expr.attribute, context);
		if (expr.calls.isEmpty())
			return values.length == 0 ? "" : values[0];
		String result = null;
		for (Call call : expr.calls)
		{
			String[] params = new String[call.args.size()];
			for (int i = 0; i < params.length; i++)
			{
				Object arg = call.args.get(i);
				params[i] = arg instanceof Expr ? evaluate((Expr)arg, context) : (String)arg;
			}
			result = format(call.name, values, params);
			values = result == null ? new String[0] : new String[] {result};
		}
		return result == null ? "" : result;
	}

	/** The values of an attribute reference item.attr (or attr in the default item, then the input). */
	private static String[] lookup(String reference, ServiceContext context)
	{
		String itemName = null;
		String attr = reference;
		int dot = reference.indexOf('.');
		if (dot > 0)
		{
			String candidate = reference.substring(0, dot);
			if (context.getParameterSet(candidate) != null)
			{
				itemName = candidate;
				attr = reference.substring(dot + 1);
			}
		}
		ParameterSet item;
		if (itemName != null)
			item = context.getParameterSet(itemName);
		else
		{
			item = context.getCurrentSet();
			if (item == null || !item.contains(attr))
				item = context.getParameters();
		}
		if (item == null || !item.contains(attr))
			return new String[0];
		if (attr.endsWith("#"))
			return item.getValues(attr);
		String v = item.getValue(attr);
		return v == null ? new String[0] : new String[] {v};
	}

	private String format(String name, String[] values, String[] params) throws SqlException
	{
		Class formatterClass = FormatterRegistry.findFormatter("RSSBUS.FORMATTERS." + name.toUpperCase());
		if (formatterClass == null)
			throw new LocatedException("rsb:UnknownFormatter", "Unknown formatter: " + name + ".", element);
		Formatter formatter;
		try
		{
			formatter = (Formatter)formatterClass.newInstance();
		}
		catch (Exception e)
		{
			throw new LocatedException("rsb:UnknownFormatter", "The formatter " + name + " cannot be created: " + e.getMessage(), element);
		}
		return formatter.format(values, params);
	}

	// ---------------------------------------------------------------- parsing

	/** Parses text with [..] expressions up to the end (or to ']' when nested). */
	private void parseText(String s, int[] pos, boolean nested, List<Object> out) throws LocatedException
	{
		StringBuilder literal = new StringBuilder();
		while (pos[0] < s.length())
		{
			char c = s.charAt(pos[0]);
			if (c == '\\' && pos[0] + 1 < s.length() && (s.charAt(pos[0] + 1) == '[' || s.charAt(pos[0] + 1) == ']' || s.charAt(pos[0] + 1) == '\\'))
			{
				literal.append(s.charAt(pos[0] + 1));
				pos[0] += 2;
			}
			else if (c == '[')
			{
				if (literal.length() > 0)
				{
					out.add(literal.toString());
					literal.setLength(0);
				}
				pos[0]++;
				out.add(parseExpr(s, pos));
			}
			else
			{
				literal.append(c);
				pos[0]++;
			}
		}
		if (literal.length() > 0)
			out.add(literal.toString());
	}

	/** Parses an expression after '[' up to and including the closing ']'. */
	private Expr parseExpr(String s, int[] pos) throws LocatedException
	{
		Expr expr = new Expr();
		skipSpaces(s, pos);
		if (pos[0] < s.length() && (s.charAt(pos[0]) == '\'' || s.charAt(pos[0]) == '"'))
			expr.literal = readQuoted(s, pos);
		else
		{
			int start = pos[0];
			while (pos[0] < s.length() && s.charAt(pos[0]) != '|' && s.charAt(pos[0]) != ']')
				pos[0]++;
			expr.attribute = s.substring(start, pos[0]).trim();
		}
		skipSpaces(s, pos);
		while (pos[0] < s.length() && s.charAt(pos[0]) == '|')
		{
			pos[0]++;
			expr.calls.add(parseCall(s, pos));
			skipSpaces(s, pos);
		}
		if (pos[0] >= s.length() || s.charAt(pos[0]) != ']')
			throw new LocatedException("rsb:ParseError", "Missing ] in expression: " + s, element);
		pos[0]++;
		return expr;
	}

	private Call parseCall(String s, int[] pos) throws LocatedException
	{
		Call call = new Call();
		skipSpaces(s, pos);
		int start = pos[0];
		while (pos[0] < s.length() && "(|]".indexOf(s.charAt(pos[0])) < 0)
			pos[0]++;
		call.name = s.substring(start, pos[0]).trim();
		if (call.name.length() == 0)
			throw new LocatedException("rsb:ParseError", "Missing formatter name in expression: " + s, element);
		if (pos[0] < s.length() && s.charAt(pos[0]) == '(')
		{
			pos[0]++;
			skipSpaces(s, pos);
			if (pos[0] < s.length() && s.charAt(pos[0]) == ')')
			{
				pos[0]++;
				return call;
			}
			while (true)
			{
				call.args.add(parseArg(s, pos));
				skipSpaces(s, pos);
				if (pos[0] >= s.length())
					throw new LocatedException("rsb:ParseError", "Missing ) in expression: " + s, element);
				char c = s.charAt(pos[0]++);
				if (c == ')')
					break;
				if (c != ',')
					throw new LocatedException("rsb:ParseError", "Unexpected '" + c + "' in expression: " + s, element);
			}
		}
		return call;
	}

	/** An argument: quoted text, a nested [..] expression, or bare text. */
	private Object parseArg(String s, int[] pos) throws LocatedException
	{
		skipSpaces(s, pos);
		if (pos[0] < s.length())
		{
			char c = s.charAt(pos[0]);
			if (c == '\'' || c == '"')
				return readQuoted(s, pos);
			if (c == '[')
			{
				pos[0]++;
				return parseExpr(s, pos);
			}
		}
		int start = pos[0];
		while (pos[0] < s.length() && s.charAt(pos[0]) != ',' && s.charAt(pos[0]) != ')')
			pos[0]++;
		return s.substring(start, pos[0]).trim();
	}

	/** Reads a quoted string; a backslash escapes the next character. */
	private String readQuoted(String s, int[] pos) throws LocatedException
	{
		char quote = s.charAt(pos[0]++);
		StringBuilder sb = new StringBuilder();
		while (pos[0] < s.length() && s.charAt(pos[0]) != quote)
		{
			char c = s.charAt(pos[0]++);
			if (c == '\\' && pos[0] < s.length())
			{
				char n = s.charAt(pos[0]++);
				if (n == 'n')
					sb.append('\n');
				else if (n == 'r')
					sb.append('\r');
				else if (n == 't')
					sb.append('\t');
				else
					sb.append(n);
			}
			else
				sb.append(c);
		}
		if (pos[0] >= s.length())
			throw new LocatedException("rsb:ParseError", "Unterminated string in expression: " + s, element);
		pos[0]++;
		return sb.toString();
	}

	private static void skipSpaces(String s, int[] pos)
	{
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
