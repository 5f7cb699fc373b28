package DortaVio;

/**
 * Which data types the type detection of sampled values may report, and how values are read
 * (culture, date formats, percentages).
 */
public class TypeOptions
{
	public boolean booleanType = true;
	public boolean currencyType = true;
	public boolean timeType = true;
	public boolean dateType = true;
	public boolean dateTimeType = true;
	public boolean doubleType = true;
	public boolean integerType = true;
	public boolean longType = true;
	/** Whether the longest value seen is kept (for column sizes). */
	public boolean trackMaxLength = true;
	/** Whether values such as 12% are numbers. */
	public boolean percentAllowed = false;
	/** Whether percentages are reported as decimals (12% as 0.12). */
	public boolean percentageToDecimal = false;
	/** The date formats tried first. */
	public String[] formats = {};
	public String[] preferredDateFormats = {};
	/** The format values are read with, or "". */
	public String format = "";
	/** The culture (locale name) values are read in, or null for the default. */
	public String culture;
}
