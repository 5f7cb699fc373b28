package DortaVio;

/**
 * A range of legal sizes in bits (keys, nonces, tags): from min to max by step.
 */
public class CipherSpec
{
	private int min;
	private int max;
	private int step;

	public CipherSpec(int min, int max, int step)
	{
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getMin()
	{
		return min;
	}

	public int getMax()
	{
		return max;
	}

	public int getStep()
	{
		return step;
	}
}
