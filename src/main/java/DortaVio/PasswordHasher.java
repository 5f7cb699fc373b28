package DortaVio;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes passwords as MySQL's mysql_native_password keeps them: "*" and the upper-case hex of
 * SHA1(SHA1(password)); an empty password has an empty hash.
 */
final class PasswordHasher
{
	private final String salt;

	/**
	 * @param salt text put before the password, or null for none (MySQL uses none)
	 */
	public PasswordHasher(String salt)
	{
		this.salt = salt == null ? "" : salt;
	}

	public String hash(String password) throws Exception
	{
		if (password == null || password.length() == 0)
		{
			return "";
		}
		byte[] stage2 = sha1(sha1((salt + password).getBytes(StandardCharsets.UTF_8)));
		StringBuilder sb = new StringBuilder("*");
		for (byte b : stage2)
		{
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * The SHA1(SHA1(password)) bytes of a hash made by {@link #hash}; empty for an empty password.
	 */
	public static byte[] stage2(String hash)
	{
		if (hash == null || hash.length() < 41 || hash.charAt(0) != '*')
		{
			return new byte[0];
		}
		byte[] b = new byte[20];
		for (int i = 0; i < 20; i++)
		{
			b[i] = (byte) Integer.parseInt(hash.substring(1 + 2 * i, 3 + 2 * i), 16);
		}
		return b;
	}

	static byte[] sha1(byte[] data) throws Exception
	{
		return MessageDigest.getInstance("SHA-1").digest(data);
	}
}
