package DortaVio;

/**
 * A field of the output of a script, as its <code>rsb:info</code> element declares it
 * (an <code>attr</code> or <code>output</code> element): name, title and format (data type).
 */
public class FieldInfo
{
	public String name;
	/** The title the field is written under, or null for its name. */
	public String title;
	/** The format of the values: the data type of the field (string, int, double, boolean...), or null. */
	public String format;

	public FieldInfo(String name, String title, String format)
	{
		this.name = name;
		this.title = title;
		this.format = format;
	}
}
