package DortaVio;

import java.util.ArrayList;

/**
 * The DecoderState streams of a coder, by index.
 */
class DecoderStates
{
	private final ArrayList<DecoderState> states = new ArrayList<DecoderState>();

	/** Sets the number of streams; new entries are empty (null). */
	public void setSize(int count)
	{
		while (states.size() > count)
		{
			states.remove(states.size() - 1);
		}
		while (states.size() < count)
		{
			states.add(null);
		}
	}

	public int size()
	{
		return states.size();
	}

	public void set(int index, DecoderState state)
	{
		if (index >= states.size())
		{
			setSize(index + 1);
		}
		states.set(index, state);
	}

	public DecoderState get(int index)
	{
		return states.get(index);
	}
}
