package DortaVio;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/**
 * ActiveEvent with a no-op dispatch, using a fresh Object as its source and id 0.
 */
class PostedTask extends AWTEvent implements ActiveEvent
{
	PostedTask()
	{
		super(new Object(), 0);
	}

	/** Invoked by event dispatcher when this PostedTask is processed */
	public void dispatch()
	{}
}
