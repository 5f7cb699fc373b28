package DortaVio;

/**
 * Event state shared by the dialog windows and their event queue: the current
 * window, an event waiting to be handled, and the nesting depth of modal loops.
 */
final class EventState {

	/** The window that currently owns the event queue, or null. */
	static volatile Object current = null;

	/** An event waiting to be handled, or null. */
	static volatile Object pending = null;

	/** Nesting depth of the modal event loops. */
	static volatile int depth = 0;

	private EventState() {
	}
}
