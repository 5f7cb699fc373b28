package DortaVio;

/**
 * Options of a statement batch, set by number.
 */
public interface BatchOptions {

	void setOption(int key, int value);
}
