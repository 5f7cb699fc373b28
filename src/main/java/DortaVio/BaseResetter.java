/*
 * Starts disabled and makes reset clear the handler's state through clear.
 */
package DortaVio;

class BaseResetter extends BaseHandler
{
	public BaseResetter()
	{
		enabled = false;
	}
	
	@Override
	protected void reset()
	{
		clear();
	}
}
