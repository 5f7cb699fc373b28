package DortaVio;

/**
 * A state of a window function in the chain of the windows still open: the newest first, each
 * linked to the one opened before it (the first commit named this interface TreeNode, a name the
 * XML tree node has now).
 */
interface WindowNode {

	/** The state k steps back in the chain (this one for 0), or null past the oldest. */
	WindowNode childAt(int k);

	/** The number of states in the chain from this one back. */
	int getKind();

	/** Whether the window is closed. */
	boolean isDone();
}
