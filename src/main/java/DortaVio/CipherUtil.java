package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the answers of the remoting server into wire bytes: error packets, and payloads enciphered
 * with the session's key (AES/CBC) when the session has one.
 */
final class CipherUtil
{
	/** The key mixed into the scramble seed of every connection. */
	public static final byte[] DEFAULT_KEY = "Remoting.JDBC.Daemon".getBytes(StandardCharsets.US_ASCII);

	private CipherUtil()
	{
	}

	/**
	 * An ERR packet.
	 *
	 * @param header the packet header (with the sequence id)
	 * @param error the error
	 * @param charset the charset of the message
	 */
	public static byte[] encodeError(byte[] header, ByteSource2 error, Charset charset)
	{
		return Packet.build(header, error.toPayload(charset));
	}

	/**
	 * A payload as a packet, enciphered or deciphered with the algorithm and key when there are some.
	 *
	 * @param algorithm the cipher ("AES/CBC/PKCS5Padding"), or null for none
	 * @param data the payload
	 * @param decrypt true to decipher the bytes instead
	 * @param key the key, or null for none
	 * @param iv the initialisation vector
	 */
	public static byte[] encode(String algorithm, BinaryData data, boolean decrypt, byte[] key, byte[] iv) throws Exception
	{
		return cipher(algorithm, decrypt ? data.getBytes() : Packet.build((byte) 0, data.getBytes()), decrypt, key, iv);
	}

	/**
	 * The packets of the answer to COM_STMT_PREPARE, enciphered with the algorithm and key when there
	 * are some; see {@link #encode(String, BinaryData, boolean, byte[], byte[])}.
	 */
	public static byte[] encode(String algorithm, PrepareResponse response, boolean decrypt, byte[] key, byte[] iv) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] payload : response.toPayloads(CollationInfo.DEFAULT_CHARSET, Protocol.SERVER_STATUS_AUTOCOMMIT))
		{
			out.write(Packet.build((byte) 0, payload));
		}
		return cipher(algorithm, out.toByteArray(), decrypt, key, iv);
	}

	private static byte[] cipher(String algorithm, byte[] bytes, boolean decrypt, byte[] key, byte[] iv) throws Exception
	{
		if (StringUtils.isNullOrEmpty(algorithm) || key == null || key.length == 0)
		{
			return bytes;
		}
		Cipher cipher = Cipher.getInstance(algorithm);
		String keyAlgorithm = algorithm.indexOf('/') > 0 ? algorithm.substring(0, algorithm.indexOf('/')) : algorithm;
		if (iv != null && algorithm.indexOf('/') > 0 && !algorithm.toUpperCase().contains("/ECB/"))
		{
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
		}
		else
		{
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, keyAlgorithm));
		}
		return cipher.doFinal(bytes);
	}

	/**
	 * The ERR packet of an error, enciphered with the key when there is one.
	 *
	 * @param key the session key, or null
	 * @param payload the error
	 * @param iv the initialisation vector for the key
	 */
	public static byte[] transform(byte[] key, ByteSource2 payload, byte[] iv)
	{
		byte[] packet = encodeError(Packet.createHeader((byte) 0), payload, CollationInfo.DEFAULT_CHARSET);
		if (key == null || key.length == 0)
		{
			return packet;
		}
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv == null ? new byte[16] : iv));
			return cipher.doFinal(packet);
		}
		catch (Exception ex)
		{
			throw new ByteIoException(ByteIoException.messageOf(ex));
		}
	}
}
