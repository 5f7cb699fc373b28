package DortaVio;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * An event queue that clears the shared event state when it is popped or replaced.
 * 
 * 
 */
class EventQueueGuard extends EventQueue {

	@Override
	protected void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
	}

	@Override
	public void push(EventQueue eq) {
		super.push(eq);
		// Clears the shared state after the swap, so no event state carries over to the pushed
		// queue.
		EventState.current = null;
	}

	@Override
	protected void pop() {
		super.pop();
		// Clears the shared state in the same way once this queue is removed.
		EventState.current = null;
	}

	@Override
	public AWTEvent getNextEvent() throws InterruptedException {
		// Drop the pending state when nested deeper than one level on the dispatch thread
		if (EventState.pending != null && EventState.depth > 1 && EventQueue.isDispatchThread()) {
			EventState.pending = null;
		}

		return super.getNextEvent();
	}
}
