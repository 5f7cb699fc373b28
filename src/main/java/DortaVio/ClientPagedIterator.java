package DortaVio;

import java.util.List;

/**
 * Pages of a query without a row limit read by the driver page by page: the rows come from the
 * simple page iterator over the request; the page reader of the provider gives the column
 * definitions and is closed with it.
 */
final class ClientPagedIterator implements ClientPageReader {
	private final ClientPageReader source;
	private final SimplePageIterator pages;

	ClientPagedIterator(Connection2 connection, ClientPageReader source, SimplePageIterator pages) {
		this.source = source;
		this.pages = pages;
	}

	@Override
	public boolean readNextPage() throws Exception {
		return this.pages.readNextPage();
	}

	@Override
	public List getRows() throws Exception {
		return this.pages.getRows();
	}

	@Override
	public String getNextPageToken() {
		return this.pages.getNextPageToken();
	}

	@Override
	public List getColumnDefinitions() throws Exception {
		return this.source.getColumnDefinitions();
	}

	@Override
	public void close() throws Exception {
		try {
			this.pages.close();
		} finally {
			this.source.close();
		}
	}
}
