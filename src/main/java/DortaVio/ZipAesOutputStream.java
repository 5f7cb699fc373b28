/*
 * Stream that encrypts archive data with a password. The constructor derives keys from the
 * password and writes the salt and password verifier. Writes then pass through the AesCtrCipher in
 * 16-byte blocks, and the ciphertext is fed into HmacSha1. finish or finishStream flushes the last
 * partial block and appends the first 10 bytes of the MAC. byteCount tracks every byte written to
 * the wrapped output.
 */
package DortaVio;

import java.io.IOException;

class ZipAesOutputStream implements ArchiveOutput
{
	ArchiveOutput output = null;
	byte[] encryptionKey = null;
	byte[] authKey = null;
	byte[] salt = null;
	byte[] passwordVerifier = null;
	AesCtrCipher cipher = null;
	HmacSha1 hmac = null;
	int byteCount = 0;
	boolean finished = false;
	/**
	 * Holds up to 15 pending plaintext bytes between writes; bufferedCount says how many.
	 */
	byte[] buffer = new byte[16];
	int bufferedCount = 0;

	private void initialize(int a_keyLength_i, byte[] a_password, ZipAesKeyGenerator a_algorithm) throws Exception
	{
		// The generator derives the salt, encryption key, authentication key and verifier from the
		// password and key length.
		a_algorithm.generate(a_password, new AesKeyStrength(a_keyLength_i));
		salt = a_algorithm.getSalt();
		encryptionKey = a_algorithm.getEncryptionKey();
		authKey = a_algorithm.getAuthenticationKey();
		passwordVerifier = a_algorithm.getPasswordVerifier();

		try {
			cipher = new AesCtrCipher(encryptionKey);
			hmac = new HmacSha1(authKey);
			hmac.initialize();
		}
		 catch (Exception ex) {
			throw new IOException(ArchiveException.describe(ex));
		}
	}

	public ZipAesOutputStream(ArchiveOutput a_output, int a_keyLength_i, byte[] a_password, ZipAesKeyGenerator a_algorithm) throws IOException
	{
		output = a_output;

		try {
			initialize(a_keyLength_i, a_password, a_algorithm);
		}
		 catch (Exception ex) {
			throw new IOException(ArchiveException.describe(ex));
		}

		// The salt and password verifier precede the encrypted data.
		a_output.write(salt, 0, salt.length);
		a_output.write(passwordVerifier, 0, passwordVerifier.length);
		byteCount += salt.length + passwordVerifier.length;
	}

	public int getByteCount()
	{
		return byteCount;
	}

	public void setFlush(boolean a_flush)
	{

	}

	// Data is encrypted in 16-byte blocks; a trailing partial block is kept until more data arrives.
	public void write(byte[] a_buffer, int a_offset_i, int a_length_i) throws IOException
	{
		if (finished) {
			throw new IOException("Zip AES output was already finished.");
		}

		try {
			int count = 0;

			// The pending block is topped up first. Example: with 10 bytes pending and 20 written,
			// 6 complete the block, which is encrypted, and 14 remain; 14 - 14 % 16 is 0, so all
			// 14 are buffered.
			if (bufferedCount > 0) {
				count = 16 - bufferedCount;

				if (a_length_i < count) {
					count = a_length_i;
				}

				System.arraycopy(a_buffer, a_offset_i, buffer, bufferedCount, count);
				bufferedCount += count;

				if (bufferedCount == 16) {
					cipher.process(buffer);
					byte[] macOutput = new byte[buffer.length];
					hmac.transformBlock(buffer, 0, buffer.length, macOutput, 0);
					output.write(buffer, 0, 16);
					byteCount += 16;
					bufferedCount = 0;
				}

				a_offset_i += count;
				a_length_i -= count;
			}

			if (a_length_i > 0) {
				// Only whole blocks are encrypted here: 40 bytes with nothing pending encrypt 32
				// and buffer 8.
				count = a_length_i - a_length_i % 16;
				byte[] block;

				if (count > 0) {
					block = StringCodec.copyRange(a_buffer, a_offset_i, count);
					cipher.process(block);
					// cipher.process runs first and works in place, so the MAC covers ciphertext.
					hmac.transformBlock(block, 0, block.length, block, 0);
					output.write(block, 0, block.length);
					byteCount += block.length;
				}

				System.arraycopy(a_buffer, a_offset_i + count, buffer, 0, a_length_i % 16);
				bufferedCount = a_length_i % 16;
			}
		}
		 catch (Exception ex) {
			throw new IOException(ArchiveException.describe(ex));
		}
	}

	public void write(int a_b_i) throws IOException
	{
		byte[] bytes = new byte[1];
		bytes[0] = (byte)a_b_i;
		write(bytes, 0, 1);
	}

	/**
	 * Unlike finish, a second call does not throw; it just returns the wrapped output.
	 */
	public ArchiveOutput finishStream() throws IOException
	{
		if (!finished) {
			finishAuthentication();
		}

		return output;
	}

	// Flushes the pending partial block and appends the 10-byte authentication code.
	private void finishAuthentication() throws IOException
	{
		try {
			if (bufferedCount > 0) {
				cipher.process(buffer);
				// Only the bufferedCount valid bytes are authenticated and written.
				hmac.transformBlock(buffer, 0, bufferedCount, buffer, 0);
				output.write(buffer, 0, bufferedCount);
				byteCount += bufferedCount;
			}

			// An empty final block completes the MAC.
			hmac.transformFinalBlock(ByteArrays.EMPTY, 0, 0);
			byte[] authCode = HashUtil.getHash(hmac);
			// Only the first 10 bytes of the MAC are written.
			output.write(authCode, 0, 10);
			byteCount += 10;
			finished = true;
		}
		 catch (Exception ex) {
			throw new IOException(ArchiveException.describe(ex));
		}
	}

	public void finish() throws IOException
	{
		if (!finished) {
			finishAuthentication();
		}
		else {
			throw new IOException("Zip AES output was already finished.");
		}
	}

	public void close() throws IOException
	{
		// This does not finish the stream; without a call to finish or finishStream first, the
		// pending bytes and the code are not written.
		output.close();
	}

	public void beginEntry(String a_name) throws IOException
	{
		// This stream carries a single run of data: the entry methods throw, and supportsEntries
		// returns false.
		throw new IOException("Not supported.");
	}

	public boolean hasEntry(String a_name) throws IOException
	{
		throw new IOException("Not supported.");
	}

	public void endEntry() throws IOException
	{
		throw new IOException("Not supported.");
	}

	public boolean supportsEntries()
	{
		return false;
	}
}
