/*
 * Fills cbReturn bytes block by block, each block being the digest of the seed followed by a
 * 4-byte big-endian block counter that starts at 0. The digest is chosen by name and defaults to
 * SHA1.
 */
package DortaVio;

public class PbkdfHashGenerator extends KeyDerivationBase
{
	private String hashAlgorithm = "SHA1";
	
	public void setHashAlgorithm(String hashAlgorithm) throws Exception
	{
		if (hashAlgorithm == null)
		{
			throw new NullParameterException("value");
		}
		this.hashAlgorithm = hashAlgorithm;
	}
	
	public byte[] deriveBytes(byte[] rgbSeed, int cbReturn) throws ResetException
	{
		if (rgbSeed == null)
		{
			throw new NullParameterException("rgbSeed");
		}
		
		// A cbReturn of 0 skips the loop and returns an empty array.
		if (cbReturn < 0)
		{
			throw new IndexOutOfBoundsException("Argument cannot be neagtive (cbReturn).");
		}
		
		byte[] result = new byte[cbReturn];
		
		HashAlgorithm hash = TlsUtils.createDigest(this.hashAlgorithm);
		// The digest length divided by 8 is the byte step between blocks. With a step of 20 and
		// cbReturn 50, blocks 0, 1 and 2 fill offsets 0, 20 and 40, and the last block copies only
		// 10 bytes.
		int lenght = TlsUtils.digestLength(hash) / 8;
		int block = 0;
		byte[] temp;
		int i = 0;
		
		for (i = 0; i < cbReturn; i += lenght)
		{
			// Counter bytes are written most significant first, so block 1 is 00 00 00 01.
			byte[] blockBytes = new byte[4];
			blockBytes[0] = (byte)(block >> 24);
			blockBytes[1] = (byte)(block >> 16);
			blockBytes[2] = (byte)(block >> 8);
			blockBytes[3] = (byte)block;
			
			temp = new byte[rgbSeed.length];
			hash.digestInto(rgbSeed, 0, rgbSeed.length, temp, 0);
			hash.digestPart(blockBytes, 0, 4);
			temp = TlsUtils.digestValue(hash);
			
			// Only the final block can be cut short, when fewer than a full digest of bytes
			// remain.
			if (lenght <= cbReturn - i)
			{
				System.arraycopy(temp, 0, result, i, lenght);
			}
			else
			{
				System.arraycopy(temp, 0, result, i, cbReturn - i);
			}
			
			// The digest is reset so that the next block does not include this block's input.
			hash.init();	
			block++;
		}
		
		return result;
	}
}
