package DortaVio;

/**
 * Helpers for OData (EDM) values.
 */
public class EdmUtils
{
	private EdmUtils()
	{
	}

	/** Whether a value stands for null: no value, or the OData literal null. */
	public static boolean isNullLiteral(String value)
	{
		return value == null || value.trim().equalsIgnoreCase("null");
	}
}
