/*
 * Abstract base for archive coders. Each instance holds a list of encoder states and a list of
 * decoder states, sized from a CoderInfo's stream counts, and subclasses supply code(). Callers
 * attach per-stream states by index, run code(), and may then call validateStates. The static
 * createCoder factory picks a concrete class from the info's id and the encode flag, then hands it
 * the info's properties.
 */
package DortaVio;

/**
 * Base class for archive coders
 */

abstract class Coder
{
	private CoderInfo methodInfo;
	protected EncoderStates encoderStates;
	protected DecoderStates decoderStates;
	protected String name;

	protected Coder(CoderInfo mi)
	{
		encoderStates = new EncoderStates();
		decoderStates = new DecoderStates();
		setMethodInfo(mi);
	}

	/**
	 * An id with no CoderInfo throws ArchiveException, so a coder built here always has method
	 * info.
	 */
	protected Coder(long id)
	{
		encoderStates = new EncoderStates();
		decoderStates = new DecoderStates();

		CoderInfo mi = CoderInfo.forId(id);

		if (mi != null)
		{
			setMethodInfo(mi);
		}
		else
		{
			throw new ArchiveException("Not supported coder id:" + id);
		}
	}


	/**
	 * Sizes the decoder list to decoderStreams and the encoder list to encoderStreams; both
	 * constructors call it before any state is set.
	 */
	public void setMethodInfo(CoderInfo mi)
	{
		methodInfo = mi;

		decoderStates.setSize(mi.decoderStreams);
		encoderStates.setSize(mi.encoderStreams);
	}

	public CoderInfo getMethodInfo()
	{
		return methodInfo;
	}

	public void setEncoder(int index, EncoderState prg)
	{
		encoderStates.set(index, prg);
	}

	public void setDecoder(int index, DecoderState prg)
	{
		decoderStates.set(index, prg);
	}

	public DecoderState getDecoder(int index)
	{
		return decoderStates.get(index);
	}

	public EncoderState getEncoder(int index)
	{
		return encoderStates.get(index);
	}

	public abstract void code() throws ArchiveException;

	public void validateStates()
	{
		for (int i = 0; i < decoderStates.size(); i++)
		{
			DecoderState program = decoderStates.get(i);
			long size = program.getSize();

			// A size of zero or less is not checked. A positive size must be fully reached, so
			// size 100 with 80 processed throws.
			if (size > 0)
			{
				if (program.getProcessed() < size)
				{
					throw new ArchiveException("Code error");
				}
			}
		}
	}

	public byte[] getProperties()
	{
		return new byte[0];
	}

	public void setProperties(byte[] properties)
	{
	}

	public boolean isFilter()
	{
		return false;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Counts decoder streams; 1 is returned only when the decoder list is null.
	 */
	public int getNumStreams()
	{
		if (decoderStates != null)
		{
			return decoderStates.size();
		}
		else
		{
			return 1;
		}
	}

	/**
	 * Ids with no branch here return null, and properties are applied only when a coder was
	 * created. Two ids map to DecompressingStream with the whole info, while the other branches
	 * choose the class by the enc flag or pass it in.
	 */
	public static Coder createCoder(CoderInfo mi, boolean enc)
	{
		Coder coder = null;

		if (196865L == mi.id)
		{
			if (enc)
			{
				coder = new LzmaEncoder();
			}
			else
			{
				coder = new LzmaDecodingCoder();
			}
		}
		else if (33L == mi.id)
		{
			if (enc)
			{
				coder = new StreamCompressor();
			}
			else
			{
				coder = new Lzma2Decoder();
			}
		}
		else if (197633L == mi.id)
		{
		}
		else if (50528515L == mi.id)
		{
			coder= new DecompressingStream(enc, mi);
		}
		else if (3L == mi.id)
		{
			coder= new DecompressingStream(enc, mi);
		}
		else if (262658L == mi.id)
		{
			coder= new Bzip2Coder(enc);
		}
		else if (0L == mi.id)
		{
			coder= new CopyCoder();
		}
		else if (262408L == mi.id)
		{
			coder= new DeflateCoder(enc);
		}
		else if (116459265L == mi.id)
		{
			coder= new AesCoder(enc);
		}

		if (coder != null)
		{
			coder.setProperties(mi.properties);
		}

		return coder;
	}
}
