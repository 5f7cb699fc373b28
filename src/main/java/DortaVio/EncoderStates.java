package DortaVio;

import java.util.ArrayList;

/**
 * The EncoderState streams of a coder, by index.
 */
class EncoderStates
{
	private final ArrayList<EncoderState> states = new ArrayList<EncoderState>();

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

	public void set(int index, EncoderState state)
	{
		if (index >= states.size())
		{
			setSize(index + 1);
		}
		states.set(index, state);
	}

	public EncoderState get(int index)
	{
		return states.get(index);
	}
}
