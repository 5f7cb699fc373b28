/*
 * Holds two public 16-element int arrays, both zero-filled at creation.
 */
package DortaVio;

class TableHolder {
	public int[] firstTable = new int[16];
	public int[] secondTable = new int[16];
}
