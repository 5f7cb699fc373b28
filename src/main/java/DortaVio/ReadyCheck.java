package DortaVio;

/**
 * Interface used for doing ready checks.
 */
public interface ReadyCheck 
{

	/**
	 * Checks whether or not the component is ready.
	 */
	public boolean isReady();
	
}
