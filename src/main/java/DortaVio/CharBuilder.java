/*
 * Growable char buffer that appends single chars and reads back the whole text or a clamped range.
 */
package DortaVio;

class CharBuilder {
	private char[] chars = null;

	private int length = 0;

	private int capacity = 0;

	/**
	 * Creates a new instance of CharBuilder
	 */
	public CharBuilder()
	{
		this(16);
	}

	/**
	 * Creates a new instance of CharBuilder
	 */
	public CharBuilder(int size)
	{
		chars = new char[size];
		this.capacity = size;
	}

	private void grow()
	{
		// Doubles the capacity; if doubling overflows to a negative value, capacity is capped at
		// Integer.MAX_VALUE.
		capacity *= 2;

		if (capacity < 0)
			capacity = Integer.MAX_VALUE;

		char[] tchars = new char[capacity];
		System.arraycopy(this.chars, 0, tchars, 0, this.length);
		this.chars = tchars;
	}

	public void append(char newChar)
	{
		chars[length++] = newChar;

		// The buffer grows as soon as it fills, so the 16th append to a default builder makes room
		// for 32.
		if (this.length == this.capacity)
			grow();
	}

	public int length()
	{
		return length;
	}

	public void reset()
	{
		length = 0;
	}

	@Override
	public String toString()
	{
		return new String(this.chars, 0, this.length);
	}

	public String substring(int start, int end)
	{
		if (start < 0)
			start = 0;

		if (end > length)
			end = length;

		// Bounds are first clamped to 0 and length, so an inverted or empty range yields an empty
		// string.
		if (end <= start)
			return "";

		return new String(chars, start, (end - start));
	}
}
