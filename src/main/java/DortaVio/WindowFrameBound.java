package DortaVio;

/**
 * A bound of a window frame (ROWS/RANGE BETWEEN ... AND ...).
 */
public enum WindowFrameBound {
	UNBOUNDED_PRECEDING, PRECEDING, CURRENT_ROW, FOLLOWING, UNBOUNDED_FOLLOWING
}
