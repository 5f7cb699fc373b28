/*
 * Holds at most one pending callback for a session target: each queue method overwrites the state
 * code and arguments, and dispatch delivers them later on the calling thread. dispatch runs under
 * the target's eventLock, resets the state to 0 before calling the matching handler, and then
 * notifies threads waiting on that lock. isIdle reports whether anything is still queued.
 */
package DortaVio;

class PendingRequest {

	private SessionEventTarget target;

	private Object lock;

	private int state;

	private byte[] bytes;

	private String arg1;

	private String arg2;

	private String arg3;

	private boolean[] flags;

	private SessionException error;

	private String name;

	private Object firstArg;

	private Object secondArg;

	PendingRequest(SessionEventTarget target) {
		this.target = target;
		lock = target.eventLock;
	}

	void queueError(SessionException error) {
		this.state = 4;
		this.error = error;
	}

	void queueNamedError(String name, SessionException error) {
		this.state = 7;
		this.name = name;
		this.error = error;
	}

	void queueDisconnect(SessionException error) {
		this.state = 5;
		this.error = error;
	}

	void queueOpen(byte[] bytes, String arg1, String arg2, String arg3, boolean[] flags) {
		this.state = 3;
		this.bytes = bytes;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.arg3 = arg3;
		this.flags = flags;
	}

	/**
	 * The banner text reuses the arg3 slot that queueOpen also fills.
	 */
	void queueBanner(String arg) {
		this.state = 2;
		this.arg3 = arg;
	}

	void queueResult(SessionException error, Object arg1, Object arg2) {
		this.state = 6;
		this.error = error;
		this.firstArg = arg1;
		this.secondArg = arg2;
	}

	void queueClose(SessionException error) {
		this.state = 8;
		this.error = error;
		firstArg = null;
		secondArg = null;
	}

	/**
	 * State 0 or any unlisted code calls no handler but still notifies waiters. Argument fields
	 * are not cleared afterwards, except that queueClose drops firstArg and secondArg.
	 */
	void dispatch() {
		synchronized (lock) {
			int state = this.state;
			this.state = 0;
			switch (state) {

			case 2:
				target.handleBanner(arg3);
				break;

			case 3:
				target.handleOpen(bytes, arg1, arg2, arg3, flags);
				break;

			case 4:
				target.handleError(error);
				break;

			case 5:
				target.handleDisconnect(error);
				break;

			case 6:
				target.handleResult(error, firstArg, secondArg);
				break;

			case 7:
				target.handleNamedError(name, error);
				break;

			case 8:
				target.handleClose(error);
				break;

			}
			Monitors.notifyWaiters(lock);
		}
	}

	boolean isIdle() {
		return state == 0;
	}

}
