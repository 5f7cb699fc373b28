package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * SET of variables: each assignment has a scope ("@" for a user variable, GLOBAL, SESSION), a name
 * (NAMES and CHARACTER SET included) and a value.
 */
final class SetStatement extends JoinVisitable
{
	private final List<String> scopes = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SetStatement(DialectSupport dialect)
	{
		super(dialect);
	}

	public void add(String scope, String name, Object value)
	{
		scopes.add(scope);
		names.add(name);
		values.add(value);
	}

	public int size()
	{
		return names.size();
	}

	public String getScope(int i)
	{
		return scopes.get(i);
	}

	public String getName(int i)
	{
		return names.get(i);
	}

	public Object getValue(int i)
	{
		return values.get(i);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("SET ");
		for (int i = 0; i < size(); i++)
		{
			if (i > 0)
			{
				sb.append(", ");
			}
			String scope = scopes.get(i);
			if ("@".equals(scope))
			{
				sb.append('@');
			}
			else if (!StringUtils.isNullOrEmpty(scope))
			{
				sb.append(scope).append(' ');
			}
			Object v = values.get(i);
			String name = names.get(i);
			boolean direct = "NAMES".equalsIgnoreCase(name) || "CHARACTER SET".equalsIgnoreCase(name);
			sb.append(name).append(direct ? " " : " = ").append(v instanceof String ? "'" + StringUtils.replace((String) v, "'", "''") + "'" : String.valueOf(v));
		}
		return sb.toString();
	}
}
