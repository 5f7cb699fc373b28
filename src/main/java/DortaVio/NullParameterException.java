/*
 * Unchecked exception whose message names the null parameter, for example "Parameter key cannot be
 * null.".
 */
package DortaVio;

public class NullParameterException extends IllegalArgumentException
{
	public NullParameterException(String a_parameterName)
	{
		super("Parameter " + a_parameterName + " cannot be null.");
	}
}
