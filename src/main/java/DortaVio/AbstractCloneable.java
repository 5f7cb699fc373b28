package DortaVio;

/**
 * Base of the small value objects that can be copied with {@link #clone()}.
 */
public abstract class AbstractCloneable implements Cloneable
{
	/** A shallow copy of the object. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
