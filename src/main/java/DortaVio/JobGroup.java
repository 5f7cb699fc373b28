package DortaVio;

/**
 * The jobs a worker thread of a {@link ParallelExecutor} runs, with the
 * context they share.
 */
public class JobGroup {

	private final int id;
	private Object context;

	public JobGroup(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
}
