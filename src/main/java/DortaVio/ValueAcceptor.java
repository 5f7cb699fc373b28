/*
 * Callback that receives one int value per accept call.
 */
package DortaVio;

public interface ValueAcceptor
{
	public abstract void accept(int value);
}
