package DortaVio;

import java.math.BigInteger;

/** Obtains the contents of a byte-encoded BigInteger, translating to a Java BigInteger. */
class BigIntegerValue extends EncoderBase {

	public BigIntegerValue() {
		this.width = 2;
	}

	/** Write the field data to the output stream as a byte sequence. */
	@Override
	public void encodeTo(BinaryWriter2 output) throws WriteException {
		output.writeBytes(this.bytes, this.width);
	}

	/** Return the encoded value as a BigInteger */
	public BigInteger toBigInteger() {
		// Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading 0xFF byte
		// stays positive.
		return new BigInteger(1, this.bytes);
	}

}
