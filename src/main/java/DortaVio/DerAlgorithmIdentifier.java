/*
 * Reads and writes an algorithm identifier: an object identifier plus optional parameters of any
 * type, wrapped in tag 48. The parameters' ignore-length flag doubles as a presence flag. It
 * starts true, checkParamsNull clears it when no parameters follow, and writeTo writes parameters
 * only while it is true. When reading, a few known identifiers replace the generic parameters
 * parser with a type-specific one before parsing.
 */
package DortaVio;

class DerAlgorithmIdentifier extends AsnParser {
    AsnObjectIdentifier algorithm = new AsnObjectIdentifier();
    public AsnParser parameters = new AsnParser(); // Any
    private boolean checked = false;

    public DerAlgorithmIdentifier() {
        super();
        expectedTag = 48;

        // The parameters start as an untyped element that accepts any tag.
        parameters.setVerifyTag(false);
        parameters.setIgnoreLength(true);
    }


    @Override
    public void writeTo(AsnWriter w) throws AsnException {
        AsnWriter aid = new AsnWriter();
        algorithm.writeTo(aid);
        if (parameters.getIgnoreLength()) parameters.writeTo(aid);

        // Identify the algorithm identifier as an T_SEQUENCE
        aid.wrapTag(expectedTag);

        w.write(aid.toByteArray());
    }


    @Override
    protected int readContent(byte[] reader, int pos) {
        pos = algorithm.parse(reader, pos);
        if (!algorithm.parsed) return pos;

        // If indefinite-length, don't feed ending zeros.
        if (indefinite && pos + 1 >= reader.length) {
            return pos;
        }

        // The presence test runs at most once per instance, and checked records that it has run.
        if (!checked) checkParamsNull(algorithm.headerLength + algorithm.contentLength, reader, pos);

        if (parameters.getIgnoreLength()) {
            // Only these identifiers replace the parser. Any other identifier keeps the generic
            // element, which reads whatever follows without checking its tag.
            if (algorithm.oid.equals("1.2.840.113549.1.1.10")) { // id_RSASSA_PSS
                parameters = new RsaPssParams();
            } else if (algorithm.oid.equals("1.2.840.10045.2.1")) { // id_ecPublicKey
                parameters = new AsnObjectIdentifier();
            } else if (algorithm.oid.equals("1.2.840.113549.1.1.7")) { // id_RSAES_OAEP
                parameters = new RsaOaepParams();
            } else if (algorithm.oid.equals("1.2.840.113549.1.1.9")) { // id_pSpecified
                parameters = new PSpecifiedParams();
            } else if (algorithm.oid.equals("1.2.840.113549.3.2")) { // rc2CBC
                parameters = new Rc2CbcParams();
            }

            pos = parameters.parse(reader, pos);
            // Incomplete parameters return the position reached, and adoptTag is applied only
            // after a full parse.
            if (!parameters.done) return pos;
            parameters.adoptTag();
        }

        return skipEndOfContents(reader, pos);
    }

    /**
     * parsedLen is the byte count of the identifier element; in definite form, reaching
     * contentLength means the sequence holds nothing else. In indefinite form, two zero bytes at
     * pos mean end-of-contents. Either case marks the parameters absent.
     */
    protected void checkParamsNull(int parsedLen, byte[] reader, int pos) {
        // If reached end of content, or have valid tag of null
        if (indefinite) {
            if (unsignedByte(reader, pos) == 0 && unsignedByte(reader, pos+1) == 0)
                parameters.setIgnoreLength(false);
        } else if (parsedLen >= contentLength) {
            parameters.setIgnoreLength(false);
        }

        checked = true;
    }
}
