/*
 * Expands a secret and a seed into key material using the TLS 1.0–1.2 and SSL 3.0 PRF
 * constructions. The SHA-256 and SHA-384 variants each run the shared pHash expansion with an
 * HMAC. The TLS 1.0 variant runs pHash twice, with MD5 and SHA-1 keyed by halves of the secret,
 * and XORs the results. ssl3Prf uses plain MD5 and SHA-1 digests with a letter pad. Every method
 * returns exactly length bytes.
 */
package DortaVio;

public class PseudoRandomFunction {

	public static byte[] pHashSha256(byte[] secret, byte[] seed, int length) throws CryptoException2 {
		AbstractHmac hash = Base64Codec2.createMac("hmacsha256");
		Base64Codec2.setKey(hash, secret);
		
		return pHash(hash, seed, length);
	}
	
	public static byte[] pHashSha384(byte[] secret, byte[] seed, int length) throws CryptoException2 {
		AbstractHmac hash = Base64Codec2.createMac("hmacsha384");
		Base64Codec2.setKey(hash, secret);
		
		return pHash(hash, seed, length);
	}
	
	// pre-TLS12
	public static byte[] tls10Prf(byte[] secret, byte[] seed, int length) throws CryptoException2 {
		// PRF for TLSv1.0 splits the secret, applies MD5 to one half and SHA-1 to the other,
		// then XORs them together.
		
		int secretLen = secret.length;
		// For odd lengths the halves overlap by one byte: a 5-byte secret gives s = 3, s1 = bytes
		// 0–2 and s2 = bytes 2–4.
		int s = (int) Math.ceil(secretLen / 2.0);
		byte[] s1 = new byte[s];
		byte[] s2 = new byte[s];
	    System.arraycopy(secret, 0, s1, 0, s);
	    System.arraycopy(secret, (secretLen - s), s2, 0, s);

	    HmacMd5 hashMD5 = new HmacMd5(s1);
	    HmacSha1 hashSHA1 = new HmacSha1(s2);
	    byte[] p1 = pHash(hashMD5, seed, length);
	    byte[] p2 = pHash(hashSHA1, seed, length);
	    byte[] p = new byte[p1.length];
	    
	    // XOR two hashes
	    for (int i = 0; i < p.length; i++) {
	    	p[i] = (byte) (p1[i] ^ p2[i]);
	    }
	    
	    return p;
	}

	public static byte[] ssl3Prf(byte[] secret, byte[] seed, int length) throws CryptoException2 {
		HashEngine md5 = new HashEngine("MD5");
		HashEngine sha = new HashEngine("SHA1");
		
		byte[] prf = new byte[length];
		// Round n repeats the current letter n times: A, then BB, then CCC.
		byte chr = 65; // ASCII 'A', incremented each round
		
		// The 100-byte pad allows at most 100 rounds of 16 MD5 bytes, so length must stay within
		// 1600.
		byte[] pad = new byte[100];
		int count = 1;
		int remain = prf.length;
		int index = 0;
		
		byte[] shaOut, md5Out;
		while (remain > 0) {
			for (int i = 0; i < count; i++)
				pad[i] = chr;
			
			sha.reset();
			sha.transformBlock(pad, 0, count, pad, 0);
			sha.transformBlock(secret, 0, secret.length, secret, 0);
			sha.transformFinalBlock(seed, 0, seed.length);
			shaOut = Base64Codec2.digest(sha);
			
			md5.reset();
			md5.transformBlock(secret, 0, secret.length, secret, 0);
			md5.transformFinalBlock(shaOut, 0, shaOut.length);
			md5Out = Base64Codec2.digest(md5);
			
			// Only the bytes still needed are copied. For example, length 20 takes 16 bytes, then
			// 4; remain then drops to -12 and the loop ends.
			System.arraycopy(md5Out, 0, prf, index, Math.min(md5Out.length, remain));
			remain -= md5Out.length;
			index += md5Out.length;

			count++;
			chr++;
		} 
		
		return prf;
	}

	private static byte[] pHash(AbstractHmac hash, byte[] seed, int length) throws CryptoException2 {
		byte[] prf = new byte[length];
		byte[] a = seed;
		byte[] a_i;
		
		// size is the MAC output in bytes, for example 32 for HMAC-SHA256.
		int size = hash.getMacBits() / 8;
		byte[] result;
		// tmp holds A(i) followed by the seed. The seed part is written once, and only the prefix
		// changes each round.
		byte[] tmp = new byte[size + seed.length];
		System.arraycopy(seed, 0, tmp, size, seed.length);

		int pos = length;
		int index = 0;
		while (pos > 0) {
			// A(i) = HMAC(A(i-1)), starting from A(0) = seed.
			result = hash.compute(a).clone();
			a_i = result;
			
			// copy prev a_i value to prefix of tmp
			System.arraycopy(a_i, 0, tmp, 0, a_i.length);
			
			// calc prf
			result = hash.compute(tmp).clone();
			
			// Example: length 40 with SHA-256 copies 32 bytes, then 8 bytes from the second block.
			int loop = Math.min(result.length, pos);
			System.arraycopy(result, 0, prf, index, loop);
			index += loop;
			pos -= loop;
			
			a = a_i;
		}
		
		return prf;
	}
}
