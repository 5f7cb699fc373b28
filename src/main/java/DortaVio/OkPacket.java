package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A MySQL OK packet: affected rows, last insert id, status flags, warnings and an info text.
 */
final class OkPacket
{
	private final long affectedRows;
	private final long lastInsertId;
	private final int warnings;
	private final String info;

	public OkPacket(long affectedRows)
	{
		this(affectedRows, 0, 0, null);
	}

	public OkPacket(long affectedRows, long lastInsertId, int warnings, String info)
	{
		this.affectedRows = affectedRows;
		this.lastInsertId = lastInsertId;
		this.warnings = warnings;
		this.info = info;
	}

	public long getAffectedRows()
	{
		return affectedRows;
	}

	/**
	 * The payload.
	 *
	 * @param status the server status flags
	 */
	public byte[] toPayload(int status)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		writeLength(out, affectedRows);
		writeLength(out, lastInsertId);
		out.write(status & 0xff);
		out.write((status >> 8) & 0xff);
		out.write(warnings & 0xff);
		out.write((warnings >> 8) & 0xff);
		if (info != null && info.length() > 0)
		{
			byte[] b = info.getBytes(StandardCharsets.UTF_8);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * Writes a length-encoded integer.
	 */
	static void writeLength(ByteArrayOutputStream out, long value)
	{
		if (value < 251)
		{
			out.write((int) value);
		}
		else if (value < 0x10000)
		{
			out.write(0xfc);
			out.write((int) value & 0xff);
			out.write((int) (value >> 8) & 0xff);
		}
		else if (value < 0x1000000)
		{
			out.write(0xfd);
			out.write((int) value & 0xff);
			out.write((int) (value >> 8) & 0xff);
			out.write((int) (value >> 16) & 0xff);
		}
		else
		{
			out.write(0xfe);
			for (int i = 0; i < 8; i++)
			{
				out.write((int) (value >> (8 * i)) & 0xff);
			}
		}
	}

	/**
	 * Writes a length-encoded string.
	 */
	static void writeString(ByteArrayOutputStream out, byte[] value)
	{
		writeLength(out, value.length);
		out.write(value, 0, value.length);
	}
}
