/*
 * Builds a private key from an encoded blob. It skips a leading int, reads six byte fields in a
 * fixed order as non-negative big integers, then sets the passphrase.
 */
package DortaVio;

import java.math.BigInteger;

class PrivateKeyLoader extends PrivateKeyBase {
	/**
	 * Creates a new instance of PrivateKeyLoader
	 */
	public PrivateKeyLoader(byte[] message, String pwd)
	{
		super();

		try
		{
			BlobReader i = new BlobReader(message);
			i.readInt();
			publicExponent = new BigInteger(1, i.readBytes());
			privateExponent = new BigInteger(1, i.readBytes());
			modulus = new BigInteger(1, i.readBytes());
			coefficient = new BigInteger(1, i.readBytes());
			primeP = new BigInteger(1, i.readBytes());
			primeQ = new BigInteger(1, i.readBytes());
		}
		catch (Exception e)
		{
			// Any decoding error is reported as code 280.
			throw new WriteException(280,
					"Error decoding key: password was incorrect.");
		}
		
		setPassphrase( pwd );
	}
}
