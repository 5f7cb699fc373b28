package DortaVio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a response to a file (format FILEWRITER) and makes one row with the path of the file
 * (<code>filepath</code>) and the number of characters written (<code>filesize</code>).
 */
public class FileOutputWriter extends FormatWriterBase implements CharsetWriter
{
	private String path;
	private String charset = "UTF-8";
	private Writer out;
	private long written;
	private String contentType;
	private Object owner;

	public FileOutputWriter(QueryContext2 ctx, String path) throws SqlException
	{
		super(ctx, false);
		this.path = path;
		start();
	}

	@Override
	public void loadSettings(QueryContext2 ctx) throws SqlException
	{
		loadOpSettings(ctx);
	}

	@Override
	public void start() throws SqlException
	{
		if (StringUtils.isNullOrEmpty(path))
			throw new SqlException("FileWriter", "The file path must be specified.");
		written = 0;
		depth = 0;
	}

	@Override
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	/** Takes the content type of the response. */
	@Override
	public void writeString(String str)
	{
		contentType = str;
	}

	/** Takes an object of the request (kept, only the body goes to the file). */
	@Override
	public void writeObject(Object obj)
	{
		owner = obj;
	}

	@Override
	public void writeChars(char[] c, int start, int count) throws Exception
	{
		if (out == null)
			out = new OutputStreamWriter(new FileOutputStream(path), charset);
		out.write(c, start, count);
		written += count;
	}

	@Override
	public void finish() throws SqlException
	{
		try
		{
			if (out == null)
				out = new OutputStreamWriter(new FileOutputStream(path), charset);
			out.close();
		}
		catch (IOException e)
		{
			throw new SqlException("FileWriter", "The file " + path + " could not be written: " + e.getMessage(), e);
		}
		finally
		{
			out = null;
		}
		PropertyBag row = settings.newRow();
		row.set("filepath", path);
		row.set("filesize", String.valueOf(written));
		depth = 1;
		settings.push();
	}
}
