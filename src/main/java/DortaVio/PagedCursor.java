package DortaVio;

import java.util.LinkedList;

/**
 * The rows of an operation run in a thread of its own, read one at a time while the operation
 * still gives them: the cursor of one page source of a multi-threaded query
 * (see {@link MultiThreadedRowFetcher}).
 */
public class PagedCursor implements Operation, AutoCloseable {
	private final QueryContext2 context;
	private final Command source;
	private final PropertyBag input;
	private final LinkedList<ResultRow> buffer = new LinkedList<ResultRow>();
	private int bufferSize = 0;
	private int maxRows = -1;
	private int batchSize = 1;
	private int received = 0;
	private int pending = 0;
	private Thread worker;
	private boolean finished;
	private SqlException error;

	/** A cursor that runs the source operation with the given input item when it is first polled. */
	public PagedCursor(QueryContext2 context, Command source, ResultRow input) {
		this.context = context;
		this.source = source;
		this.input = new PropertyBag();
		StringUtils.copyAttributes(input, this.input, false);
	}

	/** The most rows kept waiting to be read; the operation waits while the buffer is full (0: no limit). */
	public synchronized void setBufferSize(int size) {
		this.bufferSize = size;
	}

	/** The most rows read from the operation; -1 for all. */
	public synchronized void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	/** The number of rows made readable together. */
	public synchronized void setBatchSize(int batchSize) {
		this.batchSize = batchSize < 1 ? 1 : batchSize;
	}

	/**
	 * Starts the operation on the first call, then waits until a row can be read or the operation
	 * has ended, at most timeout milliseconds (0: no limit).
	 * @return whether a row, or the error of the operation, can be read
	 */
	public synchronized boolean poll(int timeout) {
		if (worker == null) {
			worker = new Thread(new Runnable() {
				public void run() {
					produce();
				}
			}, "PagedCursor");
			worker.setDaemon(true);
			worker.start();
		}
		long end = System.currentTimeMillis() + timeout;
		try {
			while (buffer.isEmpty() && !finished) {
				long wait = timeout == 0 ? 0 : end - System.currentTimeMillis();
				if (timeout != 0 && wait <= 0) {
					break;
				}
				wait(wait);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return !buffer.isEmpty() || error != null;
	}

	/** The most rows fetched ahead of the reader (see {@link #setBufferSize}). */
	public void setFetchSize(int size) {
		setBufferSize(size);
	}

	/** Whether a row (or the error of the operation) can still be read; waits for the operation when needed. */
	public boolean hasMore() {
		return poll(0);
	}

	/**
	 * Reads the next row into the output of the context and emits it.
	 * @throws SqlException the error of the operation, once its rows were read
	 */
	public void fetchNext(QueryContext2 context) throws SqlException {
		ResultRow row = fetchRow();
		if (row != null) {
			StringUtils.copyAttributes(row, context.getOutputRow(), false);
			context.emitRow();
		}
	}

	/** Whether rows are waiting to be read. */
	public synchronized boolean hasPending() {
		return !buffer.isEmpty();
	}

	/** Whether the operation has ended and every row was read. */
	public synchronized boolean isFinished() {
		return finished && buffer.isEmpty();
	}

	/**
	 * The next row, or null when none is waiting.
	 * @throws SqlException the error of the operation, once its rows were read
	 */
	public synchronized ResultRow fetchRow() throws SqlException {
		if (buffer.isEmpty()) {
			if (finished && error != null) {
				throw error;
			}
			return null;
		}
		ResultRow row = buffer.removeFirst();
		notifyAll();
		return row;
	}

	/** Takes a row of the operation: waits while the buffer is full, and publishes it with its batch. */
	@Override
	public synchronized void handleRow(PropertyBag row) throws SqlException {
		if (maxRows >= 0 && received >= maxRows) {
			return;
		}
		try {
			while (bufferSize > 0 && buffer.size() >= bufferSize) {
				pending = 0;
				notifyAll();
				wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SqlException("MultiThreadError", "Interrupted while reading rows.");
		}
		PropertyBag copy = new PropertyBag();
		StringUtils.copyRow(row, copy, true);
		buffer.add(copy);
		received++;
		if (++pending >= batchSize) {
			pending = 0;
			notifyAll();
		}
	}

	/** Stops the operation when it still runs, and drops the rows not read. */
	@Override
	public synchronized void close() {
		if (worker != null && !finished) {
			worker.interrupt();
		}
		buffer.clear();
		notifyAll();
	}

	private void produce() {
		SqlException failure = null;
		try {
			context.execute(source, input, this);
		} catch (SqlException e) {
			failure = e;
		} catch (RuntimeException e) {
			failure = new SqlException("MultiThreadError", StringUtils.describeError(e));
		}
		synchronized (this) {
			error = failure;
			finished = true;
			notifyAll();
		}
	}
}
