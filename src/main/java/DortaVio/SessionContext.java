package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The context of a script session: it receives the events of the session's
 * requests (codes, messages, errors and data packets) and keeps them until
 * the session is released.
 */
public class SessionContext implements EventSink {

	/** One event of the session. */
	public static class Event {
		public final int type;
		public final int code;
		public final String text;
		public final byte[] data;
		/** The values of a named event (type 2); null for the others. */
		public final ParameterSet params;

		Event(int type, int code, String text, byte[] data) {
			this(type, code, text, data, null);
		}

		Event(int type, int code, String text, byte[] data, ParameterSet params) {
			this.type = type;
			this.code = code;
			this.text = text;
			this.data = data;
			this.params = params;
		}
	}

	private RsbSession session;
	private final List<Event> events = new ArrayList<Event>();
	private int lastError = 0;

	public SessionContext(RsbSession session) {
		this.session = session;
	}

	public RsbSession getSession() {
		return session;
	}

	@Override
	public synchronized void notifyCode(int code) {
		events.add(new Event(0, code, null, null));
	}

	@Override
	public synchronized void notifyCodeText(int code, String text) {
		events.add(new Event(0, code, text, null));
	}

	@Override
	public synchronized void notifyError(int code) {
		lastError = code;
		events.add(new Event(-1, code, null, null));
	}

	@Override
	public synchronized void notifyPacket(int type, long length, int code, byte[] data) {
		events.add(new Event(type, code, null, data));
	}

	/** Keeps a named event (type 2, its name as text) with its values; it has no answer. */
	@Override
	public synchronized void fireEvent(String name, ParameterSet input, ParameterSet output) {
		events.add(new Event(2, 0, name, null, input));
	}

	/** The events received so far. */
	public synchronized List<Event> getEvents() {
		return new ArrayList<Event>(events);
	}

	/** The code of the last error, 0 when none. */
	public synchronized int getLastError() {
		return lastError;
	}

	/** Drops the events and the session. */
	public synchronized void release() {
		events.clear();
		session = null;
	}
}
