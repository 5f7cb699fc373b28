/*
 * Encodes and parses a SEQUENCE of an algorithm identifier and a bit-string public key, then
 * decodes the key bytes according to the algorithm OID.
 */
package DortaVio;

class PublicKeyInfo extends EncoderBase
{
	public static final int UNRECOGNIZED_FORMAT_ERROR = 225;
	AlgorithmInfo algorithm = new AlgorithmInfo();
	AsnBitString publicKey = new AsnBitString();
	EncoderBase key = null;

	public PublicKeyInfo()
	{
		tag = 48;
	}

	@Override
	public void writeTo(BinaryWriter2 a_writer) throws WriteException
	{
		// The members go into a separate writer first so the wrapping tag can cover their full
		// length.
		BinaryWriter2 inner = new BinaryWriter2();
		algorithm.writeTo(inner);
		publicKey.writeTo(inner);
		inner.wrapWithTag(tag);
		a_writer.write(inner.toByteArray());
	}

	// Parses the algorithm and key bits, then decodes the key by its algorithm OID.
	@Override
	protected int readContent(byte[] a_source, int a_offset_i)
	{
		int offset = algorithm.parse(a_source, a_offset_i);

		// A partial parse returns the offset reached so the caller can resume from there.
		if (!algorithm.complete) {
			return offset;
		}

		offset = publicKey.parse(a_source, offset);

		if (!publicKey.complete) {
			return offset;
		}

		byte[] value = publicKey.value;

		// The bit string's leading byte must be zero, and it is dropped before decoding.
		if (value[0] != 0) {
			throw new WriteException(225, "Unrecognized public key format.");
		}

		byte[] keyBytes = new byte[value.length - 1];
		System.arraycopy(value, 1, keyBytes, 0, keyBytes.length);

		// The first OID parses into RsaPublicKeyValue, the second into BigIntegerValue, and the
		// third keeps the bit string itself; any other OID throws error 225.
		if (algorithm.identifier.oid.equals("1.2.840.113549.1.1.1")) {
			key = new RsaPublicKeyValue();
			key.parse(keyBytes, 0);
		}
		else {
			if (algorithm.identifier.oid.equals("1.2.840.10040.4.1")) {
				key = new BigIntegerValue();
				key.parse(keyBytes, 0);
			}
			else {
				if (algorithm.identifier.oid.equals("1.2.840.10045.2.1")) {
					key = publicKey;
				}
				else {
					throw new WriteException(225, "Unrecognized public key format.");
				}
			}
		}

		offset = readEnd(a_source, offset);
		return offset;
	}
}
