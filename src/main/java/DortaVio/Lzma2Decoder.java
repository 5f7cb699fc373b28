package DortaVio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The 7z LZMA2 method, decoding, with {@link LzmaDecoder}: a sequence of chunks, each LZMA
 * coded (with its own range coded data, optionally resetting the state or setting new lc/lp/pb)
 * or stored, the first one resetting the dictionary; a 0 control byte ends the data. The
 * property byte is the dictionary size.
 */
class Lzma2Decoder extends StreamCoder
{
	private int dictProperty = 24;

	public Lzma2Decoder()
	{
		super(CoderInfo.LZMA2);
	}

	@Override
	public void setProperties(byte[] properties)
	{
		if (properties == null || properties.length == 0)
		{
			return;
		}
		if ((properties[0] & 0xFF) > 40)
		{
			throw new ArchiveException("Invalid LZMA2 properties");
		}
		dictProperty = properties[0] & 0xFF;
	}

	@Override
	public byte[] getProperties()
	{
		return new byte[] {(byte) dictProperty};
	}

	/** The dictionary size the property byte stands for. */
	static long dictionarySize(int property)
	{
		if (property == 40)
		{
			return 0xFFFFFFFFL;
		}
		return (2L | (property & 1)) << (property / 2 + 11);
	}

	@Override
	public void code() throws ArchiveException
	{
		EncoderState out = outputs.get(0);
		try
		{
			DataInputStream in = new DataInputStream(inputs.get(0));
			int size = LzmaDecodingCoder.windowSize(dictionarySize(dictProperty), out.getSize());
			RingBuffer window = new RingBuffer(size, null);
			RangeDecoder range = new RangeDecoder();
			LzmaDecoder decoder = null;
			byte[] chunk = new byte[65536];
			boolean first = true;

			while (true)
			{
				int control = in.read();
				if (control <= 0)
				{
					// 0 ends the data (an end of the input without it is taken as the end too)
					break;
				}
				if (first && control != 1 && control < 0xE0)
				{
					throw new CorruptedDataException();
				}
				first = false;
				if (control == 1 || control >= 0xE0)
				{
					window.reset();
				}
				if (control < 0x80)
				{
					if (control > 2)
					{
						throw new CorruptedDataException();
					}
					// a stored chunk
					int left = in.readUnsignedShort() + 1;
					while (left > 0)
					{
						int n = Math.min(left, size - window.position());
						window.readFrom(in, n);
						int count = window.drain(chunk, 0);
						out.write(chunk, 0, count);
						left -= n;
					}
					continue;
				}

				int left = ((control & 0x1F) << 16) + in.readUnsignedShort() + 1;
				int compressed = in.readUnsignedShort() + 1;
				if (control >= 0xC0)
				{
					int p = in.readUnsignedByte();
					if (p >= 9 * 5 * 5 || (p % 9) + ((p / 9) % 5) > 4)
					{
						throw new CorruptedDataException();
					}
					decoder = new LzmaDecoder(window, range, p % 9, (p / 9) % 5, p / 45);
				}
				else if (decoder == null)
				{
					throw new CorruptedDataException();
				}
				else if (control >= 0xA0)
				{
					decoder.reset();
				}
				byte[] data = new byte[compressed];
				in.readFully(data);
				range.setInput(new ByteArrayInputStream(data));
				range.init();
				while (left > 0)
				{
					window.setLimit(Math.min(left, chunk.length));
					decoder.decodeToLimit();
					int count = window.drain(chunk, 0);
					out.write(chunk, 0, count);
					left -= count;
				}
				range.normalize();
				if (!range.isFinished() || window.hasPending())
				{
					throw new CorruptedDataException();
				}
			}
		}
		catch (IOException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
