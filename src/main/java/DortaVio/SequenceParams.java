/*
 * SEQUENCE with tag 48 made of extensions, an algorithm identifier and a value field. writeTo
 * encodes them in that order into a separate writer and wraps the result with the tag. readContent
 * parses them in the same order and needs each member done before it reads the next.
 */
package DortaVio;

class SequenceParams extends AsnParser
{
	Asn1ExtensionSequence extensions = new Asn1ExtensionSequence();
	DerAlgorithmIdentifier algorithmId = new DerAlgorithmIdentifier();
	AsnValueField content = new AsnValueField();

	public SequenceParams()
	{
		expectedTag = 48;
	}

	@Override
	public void writeTo(AsnWriter a_writer) throws AsnException
	{
		AsnWriter inner = new AsnWriter();
		extensions.writeTo(inner);
		algorithmId.writeTo(inner);
		content.writeTo(inner);
		inner.wrapWithTag(expectedTag);
		a_writer.write(inner.toByteArray());
	}

	// Parses the three members in order; stops early while a member is incomplete.
	@Override
	protected int readContent(byte[] a_buffer, int a_offset_i)
	{
		int offset = extensions.parse(a_buffer, a_offset_i);

		if (!extensions.done) {
			return offset;
		}

		offset = algorithmId.parse(a_buffer, offset);

		if (!algorithmId.done) {
			return offset;
		}

		offset = content.parse(a_buffer, offset);

		if (!content.done) {
			return offset;
		}

		offset = skipEndOfContents(a_buffer, offset);
		return offset;
	}
}
