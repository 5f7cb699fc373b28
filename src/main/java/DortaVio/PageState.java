package DortaVio;

/**
 * The position of a multi-threaded fetch: the rows already returned, whether the first row is
 * still to come, and the template row of the page.
 */
class PageState {
	public int offset = 0;
	public boolean initial = true;
	public ResultRow template = null;
}
