package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to COM_STMT_PREPARE: the COM_STMT_PREPARE_OK packet (statement id, column and
 * parameter counts), then the parameter definitions and the column definitions, each list
 * closed by an EOF packet.
 */
final class PrepareResponse
{
	private final long statementId;
	private final ColumnMetadata[] parameters;
	private final ColumnMetadata[] columns;

	public PrepareResponse(long statementId, ColumnMetadata[] parameters, ColumnMetadata[] columns)
	{
		this.statementId = statementId;
		this.parameters = parameters;
		this.columns = columns;
	}

	/**
	 * The payloads of the packets, in order.
	 *
	 * @param charset the charset of the names
	 * @param status the server status flags of the EOF packets
	 */
	public List<byte[]> toPayloads(Charset charset, int status)
	{
		List<byte[]> out = new ArrayList<byte[]>();
		ByteArrayOutputStream ok = new ByteArrayOutputStream();
		ok.write(0);
		write(ok, statementId, 4);
		write(ok, columns.length, 2);
		write(ok, parameters.length, 2);
		ok.write(0);
		write(ok, 0, 2);
		out.add(ok.toByteArray());
		byte[] eof = {(byte) 0xfe, 0, 0, (byte) status, (byte) (status >> 8)};
		if (parameters.length > 0)
		{
			for (ColumnMetadata p : parameters)
			{
				out.add(p.toPayload(charset));
			}
			out.add(eof);
		}
		if (columns.length > 0)
		{
			for (ColumnMetadata c : columns)
			{
				out.add(c.toPayload(charset));
			}
			out.add(eof);
		}
		return out;
	}

	private static void write(ByteArrayOutputStream out, long v, int n)
	{
		for (int i = 0; i < n; i++)
		{
			out.write((int) (v >> (8 * i)) & 0xff);
		}
	}
}
