package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads all the pages of a fetcher, keeping the errors of the pages instead of stopping at the first
 * one, up to MaxRows rows (-1: all).
 */
public class ResultDrainer {
	private final Connection2 settings;
	private final PageResult fetcher;
	private final List<SqlException> errors = new ArrayList<SqlException>();

	public ResultDrainer(Connection2 settings, PageResult fetcher) {
		this.settings = settings;
		this.fetcher = fetcher;
	}

	public void drain() {
		int maxRows = settings == null ? -1 : settings.getIntProperty("MaxRows", -1);
		while (fetcher.hasMore()) {
			String token = fetcher.getNextPageToken();
			try {
				fetcher.fetch();
			} catch (SqlException ex) {
				errors.add(ex);
				if (!advanced(token))
					return;
			} catch (Exception ex) {
				errors.add(new SqlException("ExecuteException", StringUtils.getErrorMessage(ex), ex));
				if (!advanced(token))
					return;
			}
			if (maxRows > 0 && fetcher.getRows().size() >= maxRows) {
				return;
			}
		}
	}

	/** Whether a failed fetch still moved on to the next page; else the same page would be fetched again and again. */
	private boolean advanced(String token) {
		return !fetcher.hasMore() || !StringUtils.equals(token, fetcher.getNextPageToken());
	}

	/** The errors met. */
	public List<SqlException> getErrors() {
		return errors;
	}
}
