package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SQL dialect of the remoting server's MySQL clients: identifiers quoted with backticks, and
 * the statements of MySQL the server answers itself read into statements of their own: SHOW, SET,
 * BEGIN / START TRANSACTION, COMMIT, ROLLBACK, LOCK TABLES, UNLOCK TABLES and FLUSH.
 */
final class ParserRegistry extends DialectSupport
{
	private static final ParserRegistry DEFAULT = new ParserRegistry();
	private static final IdentifierQuoter BACKTICKS = new IdentifierQuoter("`%s`", "?", true, true, true, false, false);

	private ParserRegistry()
	{
	}

	/**
	 * The dialect the remoting server parses with.
	 */
	public static ParserRegistry defaultFactory()
	{
		return DEFAULT;
	}

	@Override
	public IdentifierQuoter getQuoteSettings()
	{
		return BACKTICKS;
	}

	/**
	 * Writes a statement back as SQL.
	 */
	public String render(JoinVisitable statement)
	{
		return statement.toString();
	}

	@Override
	public ColumnMetaOptions getSchemaNames(TokenStream ts) throws Exception
	{
		Token first = ts.peek();
		if (first.kind == TokenKind.End || first.text == null)
		{
			return null;
		}
		String word = first.text.toUpperCase(Locale.ENGLISH);
		if (!(word.equals("SHOW") || word.equals("SET") || word.equals("BEGIN") || word.equals("START") || word.equals("COMMIT")
				|| word.equals("ROLLBACK") || word.equals("LOCK") || word.equals("UNLOCK") || word.equals("FLUSH")))
		{
			return null;
		}
		int start = first.position;
		int end = first.end;
		while (ts.peek().kind != TokenKind.End && ts.peek().kind != TokenKind.Semicolon)
		{
			end = ts.next().end;
		}
		String text = ts.getSql().substring(start, Math.max(start, Math.min(end, ts.getSql().length()))).trim();
		return read(word, text);
	}

	private JoinVisitable read(String word, String text) throws SqlException
	{
		String rest = text.substring(word.length()).trim();
		String upper = rest.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", " ");
		if (word.equals("BEGIN") || word.equals("START"))
		{
			return new BeginStatement(this);
		}
		if (word.equals("COMMIT"))
		{
			return new CommitStatement(this);
		}
		if (word.equals("ROLLBACK"))
		{
			return new RollbackStatement(this);
		}
		if (word.equals("UNLOCK"))
		{
			return new UnlockTablesStatement(this);
		}
		if (word.equals("FLUSH"))
		{
			return new FlushStatement(this, rest);
		}
		if (word.equals("LOCK"))
		{
			LockTablesStatement lock = new LockTablesStatement(this);
			String list = rest.replaceFirst("(?i)^TABLES?\\s+", "");
			for (String item : splitTopLevel(list, ','))
			{
				String[] p = item.trim().split("\\s+", 2);
				lock.addLock(stripQuotes(p[0]), p.length > 1 ? p[1].toUpperCase(Locale.ENGLISH) : "READ");
			}
			return lock;
		}
		if (word.equals("SET"))
		{
			return readSet(rest);
		}
		return readShow(rest, upper);
	}

	private SetStatement readSet(String rest) throws SqlException
	{
		SetStatement set = new SetStatement(this);
		String upper = rest.toUpperCase(Locale.ENGLISH);
		if (upper.startsWith("NAMES "))
		{
			set.add(null, "NAMES", stripQuotes(rest.substring(6).trim().split("(?i)\\s+COLLATE\\s+")[0]));
			return set;
		}
		if (upper.startsWith("CHARACTER SET "))
		{
			set.add(null, "CHARACTER SET", stripQuotes(rest.substring(14).trim()));
			return set;
		}
		Matcher tx = Pattern.compile("(?is)^(GLOBAL\\s+|SESSION\\s+)?TRANSACTION\\s+(.*)$").matcher(rest);
		if (tx.matches())
		{
			set.add(tx.group(1) == null ? "SESSION" : tx.group(1).trim().toUpperCase(Locale.ENGLISH), "TRANSACTION", tx.group(2).trim());
			return set;
		}
		for (String a : splitTopLevel(rest, ','))
		{
			Matcher m = Pattern.compile("(?is)^\\s*(@@GLOBAL\\.|@@SESSION\\.|@@LOCAL\\.|@@|@|GLOBAL\\s+|SESSION\\s+|LOCAL\\s+)?`?([\\w$.]+)`?\\s*:?=\\s*(.*?)\\s*$").matcher(a);
			if (!m.matches())
			{
				throw new SqlException("sqlSyntaxException", Messages.format("Syntax error near '{0}'.", new Object[]{a.trim()}));
			}
			String prefix = m.group(1) == null ? "" : m.group(1).trim().toUpperCase(Locale.ENGLISH);
			String scope = prefix.equals("@") ? "@" : (prefix.contains("GLOBAL") ? "GLOBAL" : "SESSION");
			String value = m.group(3);
			Object v;
			if (value.matches("(?s)^'.*'$|^\".*\"$"))
			{
				v = stripQuotes(value);
			}
			else if (value.equalsIgnoreCase("NULL"))
			{
				v = "NULL";
			}
			else
			{
				v = value;
			}
			set.add(scope, m.group(2), v);
		}
		return set;
	}

	private ShowStatement readShow(String rest, String upper) throws SqlException
	{
		String pattern = null;
		String body = rest;
		Matcher like = Pattern.compile("(?is)^(.*?)\\s+LIKE\\s+(['\"])(.*)\\2\\s*$").matcher(rest);
		if (like.matches())
		{
			body = like.group(1).trim();
			pattern = like.group(3);
		}
		String u = body.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", " ").replaceFirst("^FULL ", "").replaceFirst("^(GLOBAL|SESSION) ", "");
		String[] words = body.trim().split("\\s+");
		if (u.equals("DATABASES") || u.equals("SCHEMAS"))
		{
			return new ShowStatement(this, ShowStatement.DATABASES, null, null, pattern);
		}
		if (u.startsWith("TABLES"))
		{
			String db = words.length >= 3 && (words[words.length - 2].equalsIgnoreCase("FROM") || words[words.length - 2].equalsIgnoreCase("IN"))
					? stripQuotes(words[words.length - 1]) : null;
			return new ShowStatement(this, ShowStatement.TABLES, null, db, pattern);
		}
		if (u.startsWith("COLUMNS ") || u.startsWith("FIELDS "))
		{
			int i = 0;
			while (i < words.length && !(words[i].equalsIgnoreCase("FROM") || words[i].equalsIgnoreCase("IN")))
			{
				i++;
			}
			String table = i + 1 < words.length ? stripQuotes(words[i + 1]) : null;
			String db = i + 3 < words.length ? stripQuotes(words[i + 3]) : null;
			return new ShowStatement(this, ShowStatement.COLUMNS, table, db, pattern);
		}
		if (u.equals("VARIABLES"))
		{
			return new ShowStatement(this, ShowStatement.VARIABLES, null, null, pattern);
		}
		if (u.equals("STATUS"))
		{
			return new ShowStatement(this, ShowStatement.STATUS, null, null, pattern);
		}
		if (u.startsWith("WARNINGS") || u.startsWith("ERRORS"))
		{
			return new ShowStatement(this, ShowStatement.WARNINGS, null, null, pattern);
		}
		if (u.equals("COLLATION"))
		{
			return new ShowStatement(this, ShowStatement.COLLATION, null, null, pattern);
		}
		if (u.equals("CHARACTER SET") || u.equals("CHARSET"))
		{
			return new ShowStatement(this, ShowStatement.CHARACTER_SET, null, null, pattern);
		}
		if (u.startsWith("CREATE TABLE "))
		{
			return new ShowStatement(this, ShowStatement.CREATE_TABLE, stripQuotes(words[words.length - 1]), null, pattern);
		}
		if (u.equals("PROCESSLIST"))
		{
			return new ShowStatement(this, ShowStatement.PROCESSLIST, null, null, pattern);
		}
		throw new SqlException("sqlSyntaxException", Messages.format("Syntax error: SHOW {0}", new Object[]{rest}));
	}

	static String stripQuotes(String s)
	{
		String t = s == null ? "" : s.trim();
		if (t.length() >= 2)
		{
			char q = t.charAt(0);
			if ((q == '`' || q == '\'' || q == '"') && t.charAt(t.length() - 1) == q)
			{
				return t.substring(1, t.length() - 1);
			}
		}
		return t;
	}

	/**
	 * Splits a text at a character outside quotes and parentheses.
	 */
	static List<String> splitTopLevel(String text, char separator)
	{
		List<String> parts = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		int depth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (quote != 0)
			{
				cur.append(c);
				if (c == '\\' && quote != '`' && i + 1 < text.length())
				{
					cur.append(text.charAt(++i));
				}
				else if (c == quote)
				{
					quote = 0;
				}
				continue;
			}
			if (c == '\'' || c == '"' || c == '`')
			{
				quote = c;
			}
			else if (c == '(')
			{
				depth++;
			}
			else if (c == ')')
			{
				depth--;
			}
			else if (c == separator && depth == 0)
			{
				parts.add(cur.toString());
				cur.setLength(0);
				continue;
			}
			cur.append(c);
		}
		if (cur.toString().trim().length() > 0 || parts.isEmpty())
		{
			parts.add(cur.toString());
		}
		return parts;
	}

	/**
	 * Whether a name matches a LIKE pattern (ignoring case); every name matches no pattern.
	 */
	static boolean matches(String pattern, String name)
	{
		if (pattern == null)
		{
			return true;
		}
		if (name == null)
		{
			return false;
		}
		if (pattern.indexOf('\n') >= 0)
		{
			for (String p : pattern.split("\n"))
			{
				if (matches(p, name))
				{
					return true;
				}
			}
			return false;
		}
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '\\' && i + 1 < pattern.length())
			{
				re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			}
			else if (c == '%')
			{
				re.append(".*");
			}
			else if (c == '_')
			{
				re.append('.');
			}
			else
			{
				re.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
	}
}
