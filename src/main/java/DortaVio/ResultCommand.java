package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Sends a query result as a text result set: the column count, the column definitions, an EOF,
 * the rows and a last EOF (telling the client when more results follow). The result holds an
 * engine result set, a list of rows ({@code String[]}), or one row of named values.
 */
final class ResultCommand implements CommandResult
{
	private final ServerLogger logger;
	private final ConnectionContext context;
	private final QueryResult result;
	private final boolean moreResults;
	private long rows = 0;

	public ResultCommand(ServerLogger logger, ConnectionContext context, QueryResult result, boolean moreResults)
	{
		this.logger = logger;
		this.context = context;
		this.result = result;
		this.moreResults = moreResults;
	}

	@Override
	public void execute() throws RuntimeException
	{
		PacketSender out = context.getOutputStream();
		Charset cs = context.getCharset();
		ColumnMetadata[] cols = result.getColumns() != null ? result.getColumns()
				: (result.getInfo() instanceof ColumnMetadata[] ? (ColumnMetadata[]) result.getInfo() : ResultMetadata.EMPTY_COLUMNS);
		ByteArrayOutputStream count = new ByteArrayOutputStream();
		OkPacket.writeLength(count, cols.length);
		send(out, count.toByteArray());
		for (ColumnMetadata c : cols)
		{
			send(out, c.toPayload(cs));
		}
		send(out, eof(false));
		try
		{
			Object payload = result.getPayload();
			ResultSetWrapper reader = result.getReader();
			if (reader != null)
			{
				try
				{
					while (reader.next())
					{
						Object[] values = new Object[cols.length];
						for (int i = 0; i < values.length; i++)
						{
							values[i] = reader.getObject(i);
						}
						send(out, row(values, cs));
					}
				}
				finally
				{
					reader.close();
				}
			}
			else if (payload instanceof List)
			{
				for (Object r : (List) payload)
				{
					send(out, row((Object[]) r, cs));
				}
			}
			else if (payload instanceof IndexedValueBase)
			{
				Object[] values = new Object[cols.length];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = ((IndexedValueBase) payload).get(i);
				}
				send(out, row(values, cs));
			}
			else if (payload instanceof ResultRow)
			{
				Object[] values = new Object[cols.length];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = ((ResultRow) payload).get(cols[i].name);
				}
				send(out, row(values, cs));
			}
			else if (payload instanceof Map)
			{
				Object[] values = new Object[cols.length];
				for (int i = 0; i < values.length; i++)
				{
					values[i] = ((Map) payload).get(cols[i].name);
				}
				send(out, row(values, cs));
			}
		}
		catch (RuntimeException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			if (logger != null)
			{
				logger.log(0, "", ErrorFormatter.format(ex));
			}
			throw new ByteIoException(ByteIoException.messageOf(ex));
		}
		send(out, eof(moreResults));
	}

	private byte[] row(Object[] values, Charset cs)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Object v : values)
		{
			if (v == null)
			{
				b.write(0xfb);
			}
			else if (v instanceof byte[])
			{
				OkPacket.writeString(b, (byte[]) v);
			}
			else if (v instanceof Boolean)
			{
				OkPacket.writeString(b, ((Boolean) v) ? new byte[]{'1'} : new byte[]{'0'});
			}
			else
			{
				OkPacket.writeString(b, v.toString().getBytes(cs));
			}
		}
		rows++;
		return b.toByteArray();
	}

	private static byte[] eof(boolean more)
	{
		int status = Protocol.SERVER_STATUS_AUTOCOMMIT | (more ? Protocol.SERVER_MORE_RESULTS_EXISTS : 0);
		return new byte[]{(byte) 0xfe, 0, 0, (byte) status, (byte) (status >> 8)};
	}

	private static void send(PacketSender out, byte[] payload)
	{
		byte[] packet = Packet.build((byte) 0, payload);
		out.write(packet, 0, packet.length);
	}

	@Override
	public long getCount()
	{
		return rows;
	}
}
