package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves the paths of scripts: the display form of a script path, and the text of scripts
 * embedded as class-path resources.
 */
public class PathResolver
{
	/** The path as shown in messages: absolute, with forward slashes; null stays null. */
	public static String resolve(String path)
	{
		if (path == null)
			return null;
		if (StringUtils.isResourcePath(path))
			return path;
		return new File(path).getAbsolutePath().replace('\\', '/');
	}

	/**
	 * Reads a class-path resource as UTF-8 text.
	 *
	 * @throws SqlException when the resource does not exist or cannot be read.
	 */
	public static String readResource(String name) throws SqlException
	{
		String resource = name.startsWith("/") ? name : "/" + name;
		InputStream in = PathResolver.class.getResourceAsStream(resource);
		if (in == null)
			throw new SqlException("rsb:ResourceNotFound", "The resource " + name + " was not found.");
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		}
		catch (IOException e)
		{
			throw new SqlException("rsb:ResourceNotFound", "The resource " + name + " could not be read: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				// closing a resource stream does not fail the read
			}
		}
	}
}
