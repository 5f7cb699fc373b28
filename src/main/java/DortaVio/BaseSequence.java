package DortaVio;

/**
 * Base of the SEQUENCE codecs that read their fields in parseFields.
 * The codecs that write to a {@link BinaryWriter2} override one of write, encodeTo or encode
 * (the others lead to it), and end their content with one of the tail names
 * (decodeBody, parseRemainder, parseEnd, readTail). The tag is also named headerSize,
 * OPTION_1048576 and flags. A plain BaseSequence keeps its content as read.
 */
class BaseSequence extends BaseHandler
{
	/** Tag of the element (same as tag). */
	int headerSize;
	/** Tag of the element (same as tag). */
	int OPTION_1048576;
	/** Tag of the element (same as tag). */
	int flags;
	private int syncedAlias;
	private boolean inSeqWrite;

	public BaseSequence()
	{
		super();
		tag = 0x30;
		headerSize = 0x30;
		OPTION_1048576 = 0x30;
		flags = 0x30;
		// Starting syncedAlias equal to every alias means no alias counts as changed until one is
		// assigned.
		syncedAlias = 0x30;
	}

	/** Makes the tag aliases agree: the one changed last wins. */
	@Override
	void syncTag()
	{
		// The checks run in this order, so if several aliases changed, headerSize wins, then
		// OPTION_1048576, then flags. If only tag changed, tag is kept.
		if (headerSize != syncedAlias) tag = headerSize;
		else if (OPTION_1048576 != syncedAlias) tag = OPTION_1048576;
		else if (flags != syncedAlias) tag = flags;
		super.syncTag();
		// Recording the synced value is what lets the next call tell which alias was changed.
		syncedAlias = tag;
		headerSize = tag;
		OPTION_1048576 = tag;
		flags = tag;
	}

	// ------------------------------------------------------------------ writing

	/** The last writing name of BaseHandler goes on with the BinaryWriter2 names. */
	@Override
	public void encode(Encoder w) throws CipherException
	{
		// Writes to a scratch BinaryWriter2 through the three-name chain, then hands the finished
		// bytes to the Encoder.
		BinaryWriter2 t = new BinaryWriter2();
		write(t);
		w.write(t.toByteArray());
	}

	/** Writes the encoded element. */
	public void write(BinaryWriter2 w)
	{
		nextWrite(0, w);
	}

	/** Writes the encoded element. */
	public void encodeTo(BinaryWriter2 w)
	{
		nextWrite(1, w);
	}

	/** Writes the encoded element. */
	public void encode(BinaryWriter2 w)
	{
		nextWrite(2, w);
	}

	/** Runs the writing name after the given one (or the first one, for a call from outside). */
	private void nextWrite(int index, BinaryWriter2 w)
	{
		// A call from outside (flag clear) restarts at write, so an override of any of the three
		// names is reached. A call made while the chain is running moves on to the next name.
		// After encode, the element itself is written.
		int next = inSeqWrite ? index + 1 : 0;
		boolean saved = inSeqWrite;
		inSeqWrite = true;
		try
		{
			switch (next)
			{
			case 0: write(w); break;
			case 1: encodeTo(w); break;
			case 2: encode(w); break;
			default:
				// Aliases are synced first, so a change to any of them takes effect before the
				// element is written.
				syncTag();
				// When contents is set and differs from content, contents replaces content.
				if (contents != null && contents != content) content = contents;
				w.writeElement(content, expectedTag);
				break;
			}
		}
		finally
		{
			// The flag is restored rather than cleared, so an outer call still on the stack keeps
			// its state.
			inSeqWrite = saved;
		}
	}

	// ------------------------------------------------------------------ parsing

	/** Parses the element from offset; returns the offset after what was read. */
	public int read(byte[] data, int offset)
	{
		return parse(data, offset);
	}

	@Override
	protected int decodeOffset(byte[] data, int offset)
	{
		// Parsing goes through readBody, so a subclass that overrides readBody replaces the
		// content step.
		return readBody(data, offset);
	}

	/** Reads the content; a plain element keeps it as read. */
	protected int readBody(byte[] data, int offset)
	{
		return super.decodeOffset(data, offset);
	}

	/** The byte at offset (as the tag of the element that follows). */
	protected int readByte(byte[] data, int offset)
	{
		return unsignedByte(data, offset);
	}

	/** Ends the content: skips the end of contents of an indefinite length and marks the element parsed. */
	protected int decodeBody(byte[] data, int offset)
	{
		return finishParse(data, offset);
	}

	/** Ends the content: skips the end of contents of an indefinite length and marks the element parsed. */
	protected int parseRemainder(byte[] data, int offset)
	{
		return finishParse(data, offset);
	}

	/** Ends the content: skips the end of contents of an indefinite length and marks the element parsed. */
	protected int parseEnd(byte[] data, int offset)
	{
		return finishParse(data, offset);
	}

	/** Ends the content: skips the end of contents of an indefinite length and marks the element parsed. */
	protected int readTail(byte[] data, int offset)
	{
		return finishParse(data, offset);
	}
}
