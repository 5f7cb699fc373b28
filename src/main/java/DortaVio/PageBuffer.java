package DortaVio;

import java.util.LinkedList;
import java.util.List;

/**
 * The pages that parallel query jobs produce, held until the reader takes
 * them. Producers wait while the buffer is full.
 */
public class PageBuffer {

	private final int capacity;
	private final int pageLength;
	private final Connection2 logger;
	private final LinkedList<List<ResultRow>> pages = new LinkedList<List<ResultRow>>();
	private int pageIndex = 0;
	private boolean closed = false;

	/**
	 * @param capacity the number of pages held at most.
	 * @param pageLength the number of pages a job adds at once.
	 * @param logger the connection that logs.
	 */
	public PageBuffer(int capacity, int pageLength, Connection2 logger) {
		this.capacity = Math.max(1, capacity);
		this.pageLength = Math.max(1, pageLength);
		this.logger = logger;
	}

	public int getPageLength() {
		return pageLength;
	}

	/** The index of the next page to read. */
	public synchronized int getPageIndex() {
		return pageIndex;
	}

	/** Adds a page, waiting while the buffer is full. */
	public synchronized void addPage(List<ResultRow> page) throws InterruptedException {
		while (!closed && pages.size() >= capacity)
			wait(100);
		if (closed)
			return;
		pages.add(page);
		notifyAll();
	}

	/**
	 * The next page, or null when none is ready now.
	 *
	 * @param startTime when the reader began waiting (for the log).
	 */
	public synchronized List<ResultRow> nextPage(long startTime) {
		if (pages.isEmpty())
			return null;
		List<ResultRow> page = pages.removeFirst();
		pageIndex++;
		if (logger != null)
			logger.log("[Read] page " + pageIndex + " read after " + (System.currentTimeMillis() - startTime) + " ms.", 3, "EXEC", "Page  ");
		notifyAll();
		return page;
	}

	/** Drops the pages and releases the waiting producers. */
	public synchronized void close() {
		closed = true;
		pages.clear();
		notifyAll();
	}
}
