package DortaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

	// the 256 bit key that DecryptingInputStream derives from a hash (the first half of its 0x36/0x5C derivation)
	private static byte[] deriveKey(byte[] hash) throws Exception {
		byte[] pad = new byte[64];
		for (int i = 0; i < pad.length; i++) pad[i] = (byte) (0x36 ^ (i < hash.length ? hash[i] : 0));
		return MessageDigest.getInstance("SHA-256").digest(pad);
	}

	@Test
	void strongEncryptionHeaderRejectsWrongPassword() throws Exception {
		// an AES-256 decryption header: the random data opens with the password's key, the validation data with
		// the key of IV and random data, and the validation data ends with the CRC-32 of the rest
		byte[] password = "Secret!".getBytes(StandardCharsets.US_ASCII);
		byte[] iv = new byte[16], random = new byte[32], check = new byte[16];
		for (int i = 0; i < 16; i++) {
			iv[i] = (byte) i;
			random[i] = (byte) (3 * i + 1);
			random[16 + i] = 16; // the padding of the random data
			check[i] = (byte) (5 * i + 2);
		}
		CRC32 crc = new CRC32();
		crc.update(check, 0, 12);
		ByteBuffer.wrap(check, 12, 4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue());
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] masterKey = deriveKey(sha.digest(password));
		sha.update(iv);
		sha.update(random, 0, 16);
		byte[] fileKey = deriveKey(sha.digest());
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterKey, "AES"), new IvParameterSpec(iv));
		byte[] erd = aes.doFinal(random);
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fileKey, "AES"), new IvParameterSpec(iv));
		byte[] vdata = aes.doFinal(check);
		ByteBuffer header = ByteBuffer.allocate(86).order(ByteOrder.LITTLE_ENDIAN);
		header.putShort((short) 16).put(iv).putInt(64).putShort((short) 3).putShort((short) 0x6610).putShort((short) 256)
			.putShort((short) 1).putShort((short) 32).put(erd).putInt(0).putShort((short) 16).put(vdata);
		byte[] h = header.array();

		new DecryptingInputStream(new ByteArrayInputStream(h), password, h.length);
		assertThrows(ArchiveException.class, () -> new DecryptingInputStream(new ByteArrayInputStream(h),
			"Wrong!".getBytes(StandardCharsets.US_ASCII), h.length));
	}
}
