package DortaVio;

/**
 * The EncoderState streams of a coder, by index (setting one past the end makes room for it).
 */
class EncoderStates extends java.util.Vector<EncoderState>
{
	@Override
	public synchronized EncoderState set(int index, EncoderState state)
	{
		if (index >= size())
		{
			setSize(index + 1);
		}
		return super.set(index, state);
	}
}
