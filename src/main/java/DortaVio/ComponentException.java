package DortaVio;

/**
 * An error of a named component, with its cause.
 */
public class ComponentException extends Exception
{
	private String component;

	public ComponentException(String component, String message, Throwable cause)
	{
		super(message, cause);
		this.component = component;
	}

	public String getComponent()
	{
		return component;
	}
}
