package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * WinZip AES as the zip AES encryption computes it: the AES counter mode against the NIST AESAVS known answers,
 * and an entry that 7-Zip encrypts, checked and decrypted with the project's key derivation (PBKDF2-HMAC-SHA1,
 * 1000 rounds), HMAC-SHA1 and counter mode.
 */
class ZipAesTest {
	@TempDir
	Path dir;

	private static String block(byte[] data, int index) {
		StringBuilder sb = new StringBuilder();
		for (int i = index * 16; i < index * 16 + 16; i++) sb.append(String.format("%02x", data[i] & 0xff));
		return sb.toString();
	}

	@Test
	void counterModeMatchesAesavsVarTxt() throws Exception {
		// The WinZip counter is little endian from 1: counters 0x80 and 0xc0 (blocks 127 and 191) encrypt the
		// AESAVS VarTxt plaintexts 80000000... and c0000000... under the zero key, so zeros come out as their ciphertexts.
		byte[] zeros = new byte[192 * 16];
		new AesCtrCipher(new byte[16]).process(zeros);
		assertEquals("3ad78e726c1ec02b7ebfe92b23d9ec34", block(zeros, 127));
		assertEquals("aae5939c8efdf2f04e60b9fe7117b2c2", block(zeros, 191));
		zeros = new byte[192 * 16];
		new AesCtrCipher(new byte[32]).process(zeros);
		assertEquals("ddc6bf790c15760d8d9aeb6f9a75fd4e", block(zeros, 127));
		assertEquals("0a6bdc6d4c1e6280301fd8e97ddbe601", block(zeros, 191));
	}

	@Test
	void entryEncryptedBy7ZipDecrypts() throws Exception {
		assumeTrue(new File("/usr/bin/7zz").canExecute(), "7-Zip (Debian package 7zip) is not installed");
		byte[] plain = new byte[1000]; // not a multiple of the 16 byte AES block
		for (int i = 0; i < plain.length; i++) plain[i] = (byte) ("The quick brown fox ".charAt(i % 20) + i / 20);
		Files.write(dir.resolve("data.txt"), plain);
		TestCommands.run(dir.toFile(), "/usr/bin/7zz", "a", "-tzip", "-mem=AES256", "-mx=0", "-pSecret!", "aes.zip", "data.txt");

		ByteBuffer zip = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("aes.zip"))).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x04034b50, zip.getInt(0));
		assertEquals(99, zip.getShort(8)); // AES method
		int data = 30 + zip.getShort(26) + zip.getShort(28);
		int central = zip.getInt(zip.limit() - 22 + 16); // the end record gives the central directory
		int compressedSize = zip.getInt(central + 20);
		byte[] entry = Arrays.copyOfRange(zip.array(), data, data + compressedSize);
		byte[] salt = Arrays.copyOfRange(entry, 0, 16);
		byte[] verifier = Arrays.copyOfRange(entry, 16, 18);
		byte[] cipherText = Arrays.copyOfRange(entry, 18, entry.length - 10);
		byte[] authCode = Arrays.copyOfRange(entry, entry.length - 10, entry.length);

		ZipAesKeyGenerator keys = new ZipAesKeyGenerator();
		keys.derive("Secret!".getBytes(StandardCharsets.US_ASCII), salt, new AesKeyStrength(3));
		assertArrayEquals(verifier, keys.getPasswordVerifier());
		assertArrayEquals(authCode, Arrays.copyOf(new HmacSha1(keys.getAuthenticationKey()).computeMac(cipherText), 10));
		new AesCtrCipher(keys.getEncryptionKey()).process(cipherText);
		assertArrayEquals(plain, cipherText);
	}
}
