package DortaVio;

/**
 * A page provider for sources paged by position: the next page is written
 * <code>cursor=N&amp;page=M</code> (the row position and the page number), with a page size.
 */
public class CursorPageProvider implements PageProvider
{
	private int pageSize = 100;
	private int cursor;
	private int page;
	private String nextPage;

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setCursor(int cursor)
	{
		this.cursor = cursor;
	}

	public int getCursor()
	{
		return cursor;
	}

	public int getPage()
	{
		return page;
	}

	@Override
	public void setNextPage(String next)
	{
		nextPage = next;
	}

	@Override
	public String getNextPage()
	{
		return nextPage;
	}

	/**
	 * Positions the provider: on a page written cursor=N&amp;page=M it moves there; on anything
	 * else it starts at the current cursor. The following page is recorded as the next one.
	 */
	@Override
	public void load(String pageRef)
	{
		int[] pageNum = {page};
		if (pageRef != null && pageRef.indexOf("cursor=") >= 0)
			cursor = extractCursor(pageRef, pageNum);
		page = pageNum[0];
		nextPage = "cursor=" + (cursor + pageSize) + "&page=" + (page + 1);
	}

	/** Reads cursor=N (returned) and page=M (into pageNum[0]) from a page reference. */
	public static int extractCursor(String pageRef, int[] pageNum)
	{
		int cursor = 0;
		if (pageRef == null)
			return 0;
		String query = pageRef.indexOf('?') >= 0 ? pageRef.substring(pageRef.indexOf('?') + 1) : pageRef;
		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1).trim();
			if (key.equalsIgnoreCase("cursor"))
				cursor = StringUtils.parseInt(value, 0);
			else if (key.equalsIgnoreCase("page") && pageNum != null && pageNum.length > 0)
				pageNum[0] = StringUtils.parseInt(value, 0);
		}
		return cursor;
	}
}
