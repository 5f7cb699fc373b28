package DortaVio;

/**
 * A stream coder whose work is compressing its input: coding is compressing.
 */
abstract class EncodingCoder extends StreamCoder
{
	protected EncodingCoder(long id)
	{
		super(id);
	}

	@Override
	public void code() throws ArchiveException
	{
		compress();
	}

	public abstract void compress() throws ArchiveException;
}
