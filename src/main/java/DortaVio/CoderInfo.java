package DortaVio;

/**
 * A 7z coder method: its id, its properties, and how many streams the coder reads
 * ({@link #decoderStreams}) and writes ({@link #encoderStreams}).
 */
final class CoderInfo
{
	static final long COPY = 0L;
	static final long DELTA = 3L;
	static final long LZMA2 = 33L;
	static final long LZMA = 196865L;
	static final long BZIP2 = 262658L;
	static final long DEFLATE = 262408L;
	static final long BCJ_X86 = 50528515L;
	static final long AES = 116459265L;

	final long id;
	byte[] properties = new byte[0];
	final int decoderStreams;
	final int encoderStreams;

	CoderInfo(long id, int decoderStreams, int encoderStreams)
	{
		this.id = id;
		this.decoderStreams = decoderStreams;
		this.encoderStreams = encoderStreams;
	}

	/** The method of a supported coder id (all of them read one stream and write one), else null. */
	static CoderInfo forId(long id)
	{
		if (id == COPY || id == DELTA || id == LZMA2 || id == LZMA || id == BZIP2
			|| id == DEFLATE || id == BCJ_X86 || id == AES)
		{
			return new CoderInfo(id, 1, 1);
		}
		return null;
	}
}
