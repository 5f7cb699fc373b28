package DortaVio;

import java.util.Locale;

/**
 * What a client's statement is: its text (the name shown in the log), the parsed statement and
 * the privilege it needs.
 */
final class CommandInfo
{
	private final String name;
	private final JoinVisitable clause;
	private final Privilege privilege;

	private CommandInfo(String name, JoinVisitable clause, Privilege privilege)
	{
		this.name = name;
		this.clause = clause;
		this.privilege = privilege;
	}

	/**
	 * @param sql the statement text
	 * @param clause the parsed statement
	 */
	public static CommandInfo create(String sql, JoinVisitable clause)
	{
		return new CommandInfo(sql == null ? "" : sql, clause, privilegeOf(sql));
	}

	public String getName()
	{
		return name;
	}

	public JoinVisitable getClause()
	{
		return clause;
	}

	public Privilege getPrivilege()
	{
		return privilege;
	}

	/**
	 * The privilege a statement needs, from its first word.
	 */
	static Privilege privilegeOf(String sql)
	{
		String s = sql == null ? "" : sql.trim().toUpperCase(Locale.ROOT);
		int start = skipLeading(s);
		int end = start;
		while (end < s.length() && Character.isLetter(s.charAt(end)))
		{
			end++;
		}
		String word = s.substring(start, end);
		if (word.equals("INSERT") || word.equals("REPLACE") || word.equals("UPSERT"))
		{
			return Privilege.Insert_priv;
		}
		if (word.equals("UPDATE") || word.equals("MERGE"))
		{
			return Privilege.Update_priv;
		}
		if (word.equals("DELETE"))
		{
			return Privilege.Delete_priv;
		}
		if (word.equals("CREATE"))
		{
			return Privilege.Create_priv;
		}
		if (word.equals("DROP"))
		{
			return Privilege.Drop_priv;
		}
		if (word.equals("ALTER"))
		{
			return Privilege.Alter_priv;
		}
		if (word.equals("CALL") || word.equals("EXEC") || word.equals("EXECUTE"))
		{
			return Privilege.Execute_priv;
		}
		if (word.equals("LOCK") || word.equals("UNLOCK"))
		{
			return Privilege.Lock_tables_priv;
		}
		if (word.equals("FLUSH"))
		{
			return Privilege.Reload_priv;
		}
		if (word.equals("SHOW"))
		{
			return Privilege.Show_db_priv;
		}
		return Privilege.Select_priv;
	}

	/**
	 * Index of the first character after leading whitespace, parentheses and comments.
	 */
	private static int skipLeading(String s)
	{
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || c == '(')
			{
				i++;
			}
			else if (s.startsWith("/*!", i))
			{
				i += 3;
				while (i < s.length() && Character.isDigit(s.charAt(i)))
				{
					i++;
				}
			}
			else if (s.startsWith("/*", i))
			{
				int close = s.indexOf("*/", i + 2);
				i = close < 0 ? s.length() : close + 2;
			}
			else if (s.startsWith("--", i) || c == '#')
			{
				int nl = s.indexOf('\n', i);
				i = nl < 0 ? s.length() : nl + 1;
			}
			else
			{
				break;
			}
		}
		return i;
	}
}
