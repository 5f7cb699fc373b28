package DortaVio;

/**
 * Specifies the block of data that the window function applies to.
 * 
 *
 */
public enum WindowFrameType {

	/**
	 * Keyword ROWS.
	 */
	ROWS,

	/**
	 * Keyword RANGE.
	 */
	RANGE
}
