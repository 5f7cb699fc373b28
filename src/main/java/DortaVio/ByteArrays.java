package DortaVio;

/**
 * Helpers for byte arrays: the empty array, copies, comparison and search.
 */
class ByteArrays
{
	public static final byte[] EMPTY = new byte[0];

	/** Returns length bytes of the array from offset. */
	public static byte[] subarray(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/** Returns the bytes of the array from index from (included) to index to (excluded). */
	public static byte[] copyRange(byte[] data, int from, int to)
	{
		return subarray(data, from, to - from);
	}

	public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length)
	{
		System.arraycopy(source, sourceOffset, target, targetOffset, length);
	}

	/** Tells whether the two arrays hold the same length bytes at the given offsets. */
	public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length)
	{
		if (a == null || b == null || aOffset + length > a.length || bOffset + length > b.length)
			return false;
		for (int i = 0; i < length; i++)
		{
			if (a[aOffset + i] != b[bOffset + i])
				return false;
		}
		return true;
	}

	/** Returns the index of the first occurrence of the pattern in the data, or -1. */
	public static int indexOf(byte[] data, byte[] pattern)
	{
		for (int i = 0; i + pattern.length <= data.length; i++)
		{
			if (regionEquals(data, i, pattern, 0, pattern.length))
				return i;
		}
		return -1;
	}
}
