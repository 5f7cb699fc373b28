/*
 * Holds a single static counter, starting at zero, visible across the package.
 */
package DortaVio;

public class CounterHolder implements Marker {
	static int count = 0;
}
