package DortaVio;

/**
 * Told by a running query of what it produces beside its rows: results (update counts, pages with
 * their next-page token) and the start of the next page.
 */
public interface WarningListener {
	void onResult(Object data) throws Exception;

	void onNextPage(ValueHolder3 nextPage) throws Exception;
}
