package DortaVio;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 7z AES-256 method (7zAES): AES-256 in CBC mode with a key made from the password
 * (UTF-16LE) and the salt by 2^cycles rounds of SHA-256. The properties hold the cycles
 * power, the salt and the IV; the data is padded to the block size with zeros.
 */
class AesCoder extends StreamCoder
{
	private static final int DEFAULT_CYCLES_POWER = 19;

	private final boolean encode;
	private int numCyclesPower = DEFAULT_CYCLES_POWER;
	private byte[] salt = new byte[0];
	private byte[] iv = new byte[0];
	private String password = "";

	public AesCoder(boolean encode)
	{
		super(CoderInfo.AES);
		this.encode = encode;
	}

	/** The password the key is made from. */
	public void setPassword(String password)
	{
		this.password = password == null ? "" : password;
	}

	@Override
	public void setProperties(byte[] properties)
	{
		if (properties == null || properties.length == 0)
		{
			return;
		}
		int b0 = properties[0] & 0xFF;
		numCyclesPower = b0 & 0x3F;
		salt = new byte[0];
		iv = new byte[0];
		if ((b0 & 0xC0) == 0)
		{
			return;
		}
		if (properties.length < 2)
		{
			throw new ArchiveException("Invalid AES properties");
		}
		int b1 = properties[1] & 0xFF;
		int saltSize = ((b0 >> 7) & 1) + (b1 >> 4);
		int ivSize = ((b0 >> 6) & 1) + (b1 & 0x0F);
		if (properties.length < 2 + saltSize + ivSize)
		{
			throw new ArchiveException("Invalid AES properties");
		}
		salt = new byte[saltSize];
		System.arraycopy(properties, 2, salt, 0, saltSize);
		iv = new byte[ivSize];
		System.arraycopy(properties, 2 + saltSize, iv, 0, ivSize);
	}

	@Override
	public byte[] getProperties()
	{
		if (salt.length == 0 && iv.length == 0)
		{
			return new byte[] {(byte) numCyclesPower};
		}
		byte[] p = new byte[2 + salt.length + iv.length];
		p[0] = (byte) (numCyclesPower | (salt.length > 0 ? 0x80 : 0) | (iv.length > 0 ? 0x40 : 0));
		p[1] = (byte) (((salt.length > 0 ? salt.length - 1 : 0) << 4) | (iv.length > 0 ? iv.length - 1 : 0));
		System.arraycopy(salt, 0, p, 2, salt.length);
		System.arraycopy(iv, 0, p, 2 + salt.length, iv.length);
		return p;
	}

	/** The AES-256 key from the password and the salt. */
	byte[] deriveKey() throws GeneralSecurityException
	{
		byte[] pass = password.getBytes(Charset.forName("UTF-16LE"));
		byte[] key = new byte[32];
		if (numCyclesPower == 0x3F)
		{
			int pos = 0;
			for (int i = 0; i < salt.length && pos < 32; i++)
			{
				key[pos++] = salt[i];
			}
			for (int i = 0; i < pass.length && pos < 32; i++)
			{
				key[pos++] = pass[i];
			}
			return key;
		}
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] counter = new byte[8];
		long rounds = 1L << numCyclesPower;
		for (long r = 0; r < rounds; r++)
		{
			sha.update(salt);
			sha.update(pass);
			sha.update(counter);
			for (int i = 0; i < 8; i++)
			{
				if (++counter[i] != 0)
				{
					break;
				}
			}
		}
		return sha.digest();
	}

	@Override
	public void code() throws ArchiveException
	{
		try
		{
			if (encode && iv.length == 0)
			{
				iv = new byte[16];
				new SecureRandom().nextBytes(iv);
			}
			byte[] fullIv = new byte[16];
			System.arraycopy(iv, 0, fullIv, 0, Math.min(iv.length, 16));
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				new SecretKeySpec(deriveKey(), "AES"), new IvParameterSpec(fullIv));

			DecoderState in = inputs.get(0);
			EncoderState out = outputs.get(0);
			long left = encode ? 0 : out.getSize();
			byte[] buffer = new byte[65536];
			int filled = 0;
			while (true)
			{
				int n = in.read(buffer, filled, buffer.length - filled);
				if (n > 0)
				{
					filled += n;
				}
				boolean end = n < 0;
				int whole = filled & ~15;
				if (end && filled > whole)
				{
					// the last block: padded with zeros
					for (int i = filled; i < whole + 16; i++)
					{
						buffer[i] = 0;
					}
					whole += 16;
					filled = whole;
				}
				if (whole > 0 && (end || filled == buffer.length))
				{
					byte[] done = cipher.update(buffer, 0, whole);
					int count = done.length;
					if (left > 0 && count > left)
					{
						count = (int) left;
					}
					out.write(done, 0, count);
					if (left > 0)
					{
						left -= count;
					}
					System.arraycopy(buffer, whole, buffer, 0, filled - whole);
					filled -= whole;
				}
				if (end)
				{
					break;
				}
			}
		}
		catch (GeneralSecurityException ex)
		{
			throw new ArchiveException(ex);
		}
	}
}
