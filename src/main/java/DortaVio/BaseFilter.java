package DortaVio;

/**
 * A filter in a chain of statement filters: each rewrites the parsed
 * statement and hands it to the next.
 */
public abstract class BaseFilter {

	/** Receives the problems the filters skip over. */
	public interface Tracer {
		void trace(int level, String source, String message);
	}

	/** The next filter of the chain, or null. */
	protected final BaseFilter next;

	/** Where the filters report the problems they skip over, or null. */
	protected Tracer tracer;

	/** The name reported with the problems. */
	protected String name;

	protected BaseFilter(BaseFilter next) {
		this.next = next;
		this.name = getClass().getSimpleName();
	}

	public void setTracer(Tracer tracer) {
		this.tracer = tracer;
	}

	/** Rewrites the statement and passes it on. */
	public abstract ParsedStatement filter(ParsedStatement statement);
}
