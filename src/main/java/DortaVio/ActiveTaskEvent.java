package DortaVio;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

/** Empty active event for the AWT event queue. */
class ActiveTaskEvent extends AWTEvent implements ActiveEvent {
	
	ActiveTaskEvent() {
		// EventObject rejects a null source, so each event gets its own new Object.
		super(new Object(), 0);
	}

	public void dispatch() {
	}
}
