package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The profile settings of the hosted engine, read from a profile file of name=value lines
 * (a missing file is an empty profile).
 */
public class ProfileSettings
{
	private final Properties values = new Properties();

	public ProfileSettings(String path) throws SqlException
	{
		if (StringUtils.isNullOrEmpty(path) || !new File(path).isFile())
			return;
		InputStreamReader reader = null;
		try
		{
			reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			values.load(reader);
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:profile", "The profile " + path + " could not be read: " + e.getMessage(), e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					// the profile was read
				}
			}
		}
	}

	/** The value of a setting, or null. */
	public String getValue(String name)
	{
		return values.getProperty(name);
	}

	/** Pushes the profile as one item with the attributes profile:name. */
	public void fillResult(QueryContext2 context) throws SqlException
	{
		for (Enumeration e = values.propertyNames(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			context.setOutput("profile:" + name, values.getProperty(name));
		}
		context.push();
	}
}
