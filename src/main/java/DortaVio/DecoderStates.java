package DortaVio;

/**
 * The DecoderState streams of a coder, by index (setting one past the end makes room for it).
 */
class DecoderStates extends java.util.Vector<DecoderState>
{
	@Override
	public synchronized DecoderState set(int index, DecoderState state)
	{
		if (index >= size())
		{
			setSize(index + 1);
		}
		return super.set(index, state);
	}
}
