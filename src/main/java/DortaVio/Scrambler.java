package DortaVio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The mysql_native_password scramble of a login: makes the 20 random bytes sent in the greeting and
 * checks the client's answer, SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))), against the
 * stored SHA1(SHA1(password)).
 */
final class Scrambler
{
	public static final String NATIVE_PASSWORD = "mysql_native_password";
	public static final String SEED_KEY = "RemotingScrambleSeed";
	public static final int SCRAMBLE_LENGTH = 20;

	private final ScramblerCallback callback;
	private String pluginName = NATIVE_PASSWORD;
	private byte[] scramble = new byte[0];

	public Scrambler(ScramblerCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Sets the authentication plugin; only mysql_native_password is known.
	 */
	public void configure(String plugin)
	{
		if (!StringUtils.isNullOrEmpty(plugin) && !NATIVE_PASSWORD.equalsIgnoreCase(plugin))
		{
			throw new ByteIoException(Messages.format("The authentication plugin '{0}' is not supported.", new Object[]{plugin}));
		}
		pluginName = NATIVE_PASSWORD;
	}

	public String getPluginName()
	{
		return pluginName;
	}

	/**
	 * Makes a new scramble (printable bytes, no zero byte).
	 *
	 * @param seedKey text mixed into the random generator
	 * @param key key bytes mixed into the random generator
	 * @return the seed of the scramble: its first 8 bytes
	 */
	public long createSeed(String seedKey, byte[] key)
	{
		SecureRandom random = new SecureRandom();
		random.nextBytes(new byte[SCRAMBLE_LENGTH]);
		if (seedKey != null)
		{
			random.setSeed(seedKey.getBytes(StandardCharsets.UTF_8));
		}
		if (key != null)
		{
			random.setSeed(key);
		}
		byte[] s = new byte[SCRAMBLE_LENGTH];
		for (int i = 0; i < s.length; i++)
		{
			s[i] = (byte) (0x21 + random.nextInt(0x7e - 0x21));
		}
		scramble = s;
		long seed = 0;
		for (int i = 0; i < 8; i++)
		{
			seed = (seed << 8) | (s[i] & 0xff);
		}
		if (callback != null)
		{
			callback.onValue("scramble", new String(s, StandardCharsets.US_ASCII));
		}
		return seed;
	}

	public byte[] getScramble()
	{
		return scramble.clone();
	}

	/**
	 * Checks the client's answer.
	 *
	 * @param response the 20 bytes from the client (empty for an empty password)
	 * @param passwordHash the stored hash ("*" + hex of SHA1(SHA1(password)), empty for no password)
	 */
	public boolean verify(byte[] response, String passwordHash) throws Exception
	{
		byte[] stage2 = PasswordHasher.stage2(passwordHash);
		if (stage2.length == 0)
		{
			return response == null || response.length == 0;
		}
		if (response == null || response.length != SCRAMBLE_LENGTH)
		{
			return false;
		}
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(scramble);
		md.update(stage2);
		byte[] mask = md.digest();
		byte[] stage1 = new byte[SCRAMBLE_LENGTH];
		for (int i = 0; i < SCRAMBLE_LENGTH; i++)
		{
			stage1[i] = (byte) (response[i] ^ mask[i]);
		}
		return MessageDigest.isEqual(PasswordHasher.sha1(stage1), stage2);
	}

	/**
	 * The client's answer for a password: SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))).
	 */
	public static byte[] scramble(byte[] scramble, String password) throws Exception
	{
		if (password == null || password.length() == 0)
		{
			return new byte[0];
		}
		byte[] stage1 = PasswordHasher.sha1(password.getBytes(StandardCharsets.UTF_8));
		byte[] stage2 = PasswordHasher.sha1(stage1);
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(scramble);
		md.update(stage2);
		byte[] mask = md.digest();
		for (int i = 0; i < stage1.length; i++)
		{
			stage1[i] ^= mask[i];
		}
		return stage1;
	}
}
