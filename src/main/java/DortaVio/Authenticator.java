package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The login of a MySQL client: sends the handshake (protocol 10) with the scramble, reads the
 * handshake response, switches the client to mysql_native_password when it used another method,
 * and checks the user and password against the server's users.
 */
final class Authenticator
{
	private final String clientName;
	private final String serverName;
	private final String connectionId;
	private final ConnectionInfo info;
	private final ServerRegistry registry;
	private Hashtable<String, String> settings = new Hashtable<String, String>();
	private ServerLogger logger;

	private volatile AuthState state = AuthState.Initial;
	private String userName;
	private String databaseName;
	private byte[] authData = new byte[0];
	private Scrambler scrambler;
	private Charset charset = CollationInfo.DEFAULT_CHARSET;

	public Authenticator(String clientName, String serverName, String connectionId, ConnectionInfo info, ServerRegistry registry)
	{
		this.clientName = clientName;
		this.serverName = serverName;
		this.connectionId = connectionId;
		this.info = info;
		this.registry = registry;
		this.scrambler = info.scrambler;
	}

	public void setSettings(Hashtable<String, String> settings)
	{
		if (settings != null)
		{
			this.settings = settings;
		}
	}

	public void setLogger(ServerLogger logger)
	{
		this.logger = logger;
	}

	public AuthState getState()
	{
		return state;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public byte[] getAuthData()
	{
		return authData;
	}

	/**
	 * The handshake packet.
	 *
	 * @param sequence the sequence id
	 * @param threadId the connection id given to the client
	 * @param ssl whether TLS is offered
	 * @param version the server version text
	 */
	public byte[] buildGreeting(int sequence, int threadId, boolean ssl, String version)
	{
		byte[] scramble = scrambler.getScramble();
		int caps = Protocol.SERVER_CAPABILITIES | (ssl || registry.isTlsEnabled() ? Protocol.CLIENT_SSL : 0);
		String v = settings.get("version");
		if (StringUtils.isNullOrEmpty(v))
		{
			v = StringUtils.isNullOrEmpty(version) ? NativeProtocolServer.DEFAULT_VERSION : version;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(10);
		writeZ(out, v.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < 4; i++)
		{
			out.write((threadId >> (8 * i)) & 0xff);
		}
		out.write(scramble, 0, 8);
		out.write(0);
		out.write(caps & 0xff);
		out.write((caps >> 8) & 0xff);
		out.write(33);
		out.write(Protocol.SERVER_STATUS_AUTOCOMMIT);
		out.write(0);
		out.write((caps >> 16) & 0xff);
		out.write((caps >> 24) & 0xff);
		out.write(Scrambler.SCRAMBLE_LENGTH + 1);
		for (int i = 0; i < 10; i++)
		{
			out.write(0);
		}
		out.write(scramble, 8, Scrambler.SCRAMBLE_LENGTH - 8);
		out.write(0);
		writeZ(out, scrambler.getPluginName().getBytes(StandardCharsets.US_ASCII));
		state = AuthState.SentScramble;
		return Packet.build((byte) sequence, out.toByteArray());
	}

	/**
	 * Reads the handshake response.
	 *
	 * @return the answer: OK, ERR, or an authentication switch request
	 */
	public byte[] processResponse(byte[] payload, Scrambler scrambler, Protocol protocol)
	{
		this.scrambler = scrambler;
		try
		{
			if (registry.isIpBlocked(clientName))
			{
				state = AuthState.Failed;
				return error(new SqlError(1129, "HY000", Messages.format("Host '{0}' is blocked because of many connection errors.", new Object[]{clientName})));
			}
			if (payload.length < 32)
			{
				state = AuthState.Failed;
				return error(new SqlError(1043, "08S01", Messages.get("Bad handshake.")));
			}
			int caps = readInt(payload, 0, 4);
			protocol.setClientCapabilities(caps);
			protocol.setMaxPacketSize(readInt(payload, 4, 4));
			protocol.setClientCollation(payload[8] & 0xff);
			CollationInfo ci = CollationInfo.forId(payload[8] & 0xff);
			if (ci != null)
			{
				charset = ci.getCharset();
			}
			if (payload.length == 32)
			{
				// SSL request: the TLS handshake follows at once, then the handshake response
				if (!registry.isTlsEnabled())
				{
					state = AuthState.Failed;
					return error(new SqlError(1043, "08S01", Messages.get("TLS is not available on this server.")));
				}
				registry.startTls(connectionId);
				return new byte[0];
			}
			int[] pos = {32};
			userName = readZ(payload, pos);
			if ((caps & Protocol.CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA) != 0)
			{
				int n = (int) readLength(payload, pos);
				authData = slice(payload, pos, n);
			}
			else if ((caps & Protocol.CLIENT_SECURE_CONNECTION) != 0)
			{
				int n = payload[pos[0]++] & 0xff;
				authData = slice(payload, pos, n);
			}
			else
			{
				authData = readZ(payload, pos).getBytes(charset);
			}
			if ((caps & Protocol.CLIENT_CONNECT_WITH_DB) != 0 && pos[0] < payload.length)
			{
				String db = readZ(payload, pos);
				databaseName = db.length() == 0 ? null : db;
			}
			String plugin = Scrambler.NATIVE_PASSWORD;
			if ((caps & Protocol.CLIENT_PLUGIN_AUTH) != 0 && pos[0] < payload.length)
			{
				plugin = readZ(payload, pos);
			}
			if (!Scrambler.NATIVE_PASSWORD.equalsIgnoreCase(plugin) && !StringUtils.isNullOrEmpty(plugin))
			{
				state = AuthState.AuthSwitch;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(0xfe);
				writeZ(out, Scrambler.NATIVE_PASSWORD.getBytes(StandardCharsets.US_ASCII));
				byte[] s = scrambler.getScramble();
				out.write(s, 0, s.length);
				out.write(0);
				return Packet.build((byte) 0, out.toByteArray());
			}
			return check();
		}
		catch (Exception ex)
		{
			state = AuthState.Failed;
			return error(new SqlError(1043, "08S01", Messages.format("Bad handshake: {0}", new Object[]{ByteIoException.messageOf(ex)})));
		}
	}

	/**
	 * Reads the answer to the authentication switch request.
	 */
	public byte[] processAuthSwitch(byte[] payload)
	{
		authData = payload == null ? new byte[0] : payload;
		try
		{
			return check();
		}
		catch (Exception ex)
		{
			state = AuthState.Failed;
			return error(SqlError.LOGIN_FAILED.withMessage(ByteIoException.messageOf(ex)));
		}
	}

	private byte[] check() throws Exception
	{
		DatabaseSchema user = userName == null ? null : info.catalog.getSchema(userName);
		boolean ok = user != null && registry.isUserEnabled(user.getName()) && scrambler.verify(authData, user.getPasswordHash());
		if (!ok)
		{
			state = AuthState.Failed;
			registry.logBlockedIp(clientName);
			String msg = Messages.format("Access denied for user '{0}'@'{1}' (using password: {2})",
					new Object[]{userName, clientName, authData.length > 0 ? "YES" : "NO"});
			if (logger != null)
			{
				logger.log(0, connectionId, msg);
			}
			return error(SqlError.LOGIN_FAILED.withMessage(msg));
		}
		state = AuthState.Authenticated;
		if (logger != null)
		{
			logger.log(2, connectionId, Messages.format("User '{0}'@'{1}' logged in to {2}.", new Object[]{userName, clientName, serverName}));
		}
		return Packet.build((byte) 0, new OkPacket(0).toPayload(Protocol.SERVER_STATUS_AUTOCOMMIT));
	}

	private byte[] error(ByteSource2 e)
	{
		return CipherUtil.encodeError(Packet.createHeader((byte) 0), e, charset);
	}

	private static void writeZ(ByteArrayOutputStream out, byte[] b)
	{
		out.write(b, 0, b.length);
		out.write(0);
	}

	private static int readInt(byte[] b, int pos, int n)
	{
		int v = 0;
		for (int i = 0; i < n; i++)
		{
			v |= (b[pos + i] & 0xff) << (8 * i);
		}
		return v;
	}

	private String readZ(byte[] b, int[] pos)
	{
		int start = pos[0];
		int end = start;
		while (end < b.length && b[end] != 0)
		{
			end++;
		}
		pos[0] = Math.min(end + 1, b.length);
		return new String(b, start, end - start, charset);
	}

	private static long readLength(byte[] b, int[] pos)
	{
		int first = b[pos[0]++] & 0xff;
		if (first < 0xfb)
		{
			return first;
		}
		int n = first == 0xfc ? 2 : (first == 0xfd ? 3 : 8);
		long v = 0;
		for (int i = 0; i < n; i++)
		{
			v |= (long) (b[pos[0]++] & 0xff) << (8 * i);
		}
		return v;
	}

	private static byte[] slice(byte[] b, int[] pos, int n)
	{
		n = Math.max(0, Math.min(n, b.length - pos[0]));
		byte[] r = new byte[n];
		System.arraycopy(b, pos[0], r, 0, n);
		pos[0] += n;
		return r;
	}
}
