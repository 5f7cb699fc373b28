package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a CSV response into rows (format CSV): the first line names the columns, each next
 * line is a row; values may be quoted with '"' (a doubled quote stands for one). The separator
 * is the option <code>csvseparator</code> (',' by default).
 */
public class CsvWriter extends FormatWriterBase
{
	private char separator = ',';
	private List<String> header;
	private final List<String> fields = new ArrayList<String>();
	private final StringBuilder field = new StringBuilder();
	private boolean quoted;
	private boolean quotePending;
	private boolean anyChar;
	private String contentType;
	private Object owner;

	public CsvWriter(QueryContext2 ctx) throws SqlException
	{
		super(ctx);
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		loadOpSettings(ctx);
		String sep = ctx.getString("csvseparator");
		if (!StringUtils.isNullOrEmpty(sep))
			separator = sep.equals("\\t") ? '\t' : sep.charAt(0);
	}

	@Override
	public void start() throws SqlException
	{
		depth = 0;
	}

	/** Takes the content type of the response. */
	@Override
	public void writeString(String str)
	{
		contentType = str;
	}

	/** Takes an object of the request (kept, CSV rows go to the context). */
	@Override
	public void writeObject(Object obj)
	{
		owner = obj;
	}

	@Override
	public void writeChars(char[] c, int start, int count) throws Exception
	{
		for (int i = start; i < start + count; i++)
			read(c[i]);
	}

	private void read(char ch) throws SqlException
	{
		if (quotePending)
		{
			quotePending = false;
			if (ch == '"')
			{
				field.append('"');
				return;
			}
			quoted = false;
		}
		if (quoted)
		{
			if (ch == '"')
				quotePending = true;
			else
				field.append(ch);
			return;
		}
		if (ch == '"' && field.length() == 0)
		{
			quoted = true;
			anyChar = true;
		}
		else if (ch == separator)
		{
			fields.add(field.toString());
			field.setLength(0);
			anyChar = true;
		}
		else if (ch == '\n')
			endLine();
		else if (ch != '\r')
		{
			field.append(ch);
			anyChar = true;
		}
	}

	private void endLine() throws SqlException
	{
		if (!anyChar && fields.isEmpty())
			return;
		fields.add(field.toString());
		field.setLength(0);
		anyChar = false;
		if (header == null)
		{
			header = new ArrayList<String>(fields);
			fields.clear();
			return;
		}
		PropertyBag row = settings.newRow();
		for (int i = 0; i < fields.size(); i++)
			row.set(i < header.size() ? header.get(i) : "column" + (i + 1), fields.get(i));
		fields.clear();
		depth++;
		settings.push();
	}

	@Override
	public void finish() throws SqlException
	{
		quotePending = false;
		quoted = false;
		endLine();
	}
}
