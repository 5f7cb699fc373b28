/*
 * Checked exception that carries no message or cause of its own.
 */
package DortaVio;

public class CryptoException extends Exception
{
	public CryptoException()
	{

	}
}
