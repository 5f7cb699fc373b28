/*
 * Callback pair: one takes a long with an int, the other an int-tagged string.
 */
package DortaVio;

public abstract interface ProgressListener2 {
	public abstract void onProgress(long paramLong, int paramInt);

	public abstract void onMessage(int paramInt, String paramString);
}
