package DortaVio;

/**
 * Base of the handlers registered with a connection or an owner: it keeps what it was made for
 * (the owner object, or the mode a handler of the planner works in).
 */
abstract class HandlerBase {
	/** The mode of the handlers that run row by row. */
	static final int ROW_THREE = 3;

	/** The owner or the mode the handler was made with; null when none was given. */
	protected final Object owner;

	protected HandlerBase() {
		this(null);
	}

	protected HandlerBase(Object owner) {
		this.owner = owner;
	}

	/** The owner or the mode the handler was made with. */
	public Object getOwner() {
		return owner;
	}
}
