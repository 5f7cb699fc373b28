package DortaVio;

/**
 * A cipher initialized with key and IV for one direction, transforming
 * blocks of data.
 */
interface CipherInstance {

	/** Transforms the bytes and returns the result. */
	byte[] decrypt(byte[] input, int offset, int length) throws Exception;

	/** Transforms the bytes into output; returns the number of bytes written. */
	int decryptInto(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception;
}
