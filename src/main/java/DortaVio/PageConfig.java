package DortaVio;

/**
 * The paging settings of the planner: the page size, the cursor mode of the
 * join stages and the join filter hints.
 */
public class PageConfig {

	/** The default settings. */
	public static final PageConfig DEFAULT = new PageConfig(100, 0);

	private int pageSize;
	private int mode;
	private final JoinHints group = new JoinHints(false, 100);

	public PageConfig(int pageSize, int mode) {
		this.pageSize = pageSize;
		this.mode = mode;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** The cursor mode of the join stages. */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The join filter hints. */
	public JoinHints getGroup() {
		return group;
	}
}
