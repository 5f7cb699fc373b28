package DortaVio;

/**
 * Makes the result set of a query from the rows of its first page: when the rows run out, the next
 * page of the query is read into the same result, until the service has no more pages.
 */
final class ResultSetBuilder {
	private final ResultWrapper result;
	private PageIterator pages;

	ResultSetBuilder(Connection2 connection, ResultWrapper result) {
		this.result = result;
	}

	/**
	 * The pages that follow the rows of the result. The result reads them forward only, so it keeps
	 * no page: the cache of pages (its size in pages) is the service's own.
	 */
	ResultSetBuilder withPages(PageIterator pages, int cachePages) {
		this.pages = pages;
		return this;
	}

	ResultSetWrapper build() {
		return this.pages == null ? this.result : new PagedResult(this.result, this.pages);
	}

	/** A result that reads the next page when it moves past its last row. */
	private static final class PagedResult implements ResultSetWrapper {
		private final ResultWrapper current;
		private final PageIterator pages;
		private int pageStart = 0;
		private boolean done = false;

		PagedResult(ResultWrapper current, PageIterator pages) {
			this.current = current;
			this.pages = pages;
		}

		@Override
		public boolean next() throws Exception {
			while (!this.current.next()) {
				if (this.done || !readPage()) {
					this.done = true;
					return false;
				}
			}
			return true;
		}

		/** Puts the rows of the next page in the result; false when there is none. */
		private boolean readPage() throws Exception {
			if (!this.pages.readNextPage()) {
				return false;
			}
			this.pageStart += this.current.size();
			if (this.pages instanceof ClientPageSource && this.pages.isCursorBased()) {
				this.current.setObjectSet(((ClientPageSource) this.pages).getCursor());
			} else {
				this.current.setObjectSet(this.pages.getRows());
			}
			return true;
		}

		@Override
		public boolean isAfterLast() throws Exception {
			return this.done;
		}

		@Override
		public ColumnInfo2[] getColumns() throws Exception {
			return this.current.getColumns();
		}

		@Override
		public void close() throws Exception {
			try {
				this.current.close();
			} finally {
				this.pages.close();
			}
		}

		/** The rows read so far. */
		@Override
		public int getRowCount() throws Exception {
			return this.pageStart + this.current.size();
		}

		/** Moves to a row of the current page (counted from the first row of the result). */
		@Override
		public boolean seekTo(int row) throws Exception {
			if (row < this.pageStart) {
				return false;
			}
			return this.current.seekTo(row - this.pageStart);
		}

		@Override
		public int getColumnCount() {
			return this.current.getColumnCount();
		}

		@Override
		public Object getObject(int columnIndex) throws Exception {
			return this.current.getObject(columnIndex);
		}

		@Override
		public Object getValue(int columnIndex, int resultType) throws Exception {
			return this.current.getValue(columnIndex, resultType);
		}

		@Override
		public int getUpdateCount() throws Exception {
			return this.current.getUpdateCount();
		}

		@Override
		public void addListener(WarningListener listener) {
			this.current.addListener(listener);
		}
	}
}
