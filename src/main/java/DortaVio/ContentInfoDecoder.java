/*
 * Reads and writes a ContentInfo-style DER structure: a content-type object identifier followed by
 * optional content under explicit tag 0xa0. encode writes both into a scratch writer and wraps
 * them in tag 48. decodeBody reads the identifier, decides whether content follows, and hands the
 * content to a parser chosen by that identifier. Every parser except the encrypted-data one gets
 * the private key source.
 */
package DortaVio;

class ContentInfoDecoder extends EncoderBase {
    public static final int ERROR_CODE = 0xe0;
    ObjectIdField contentType = new ObjectIdField();
    ExplicitTaggedField content = new ExplicitTaggedField(0xa0);
    
    private PrivateKeySource keySource;

    public ContentInfoDecoder() {
        super();
        // Both constructors must set tag 48 (0x30). The no-argument form leaves keySource null.
        tag = 48;
    }


    public ContentInfoDecoder(PrivateKeySource privKey) {
        super();
        keySource = privKey;
        tag = 48;
    }


    @Override
    public void encode(BinaryWriter2 w) throws WriteException {
        // The children go into a scratch writer first, so the outer header can be wrapped around
        // them with their final length before the bytes are copied into w.
        BinaryWriter2 ci = new BinaryWriter2();
        contentType.encode(ci);
        if (content.isPresent()) content.encode(ci);

        // Identify the ContentInfo as an T_SEQUENCE
        ci.wrapTag(tag);

        w.write(ci.toByteArray());
    }


    @Override
    protected int decodeBody(byte[] reader, int pos) {
        pos = contentType.decode(reader, pos);
        // An incomplete identifier returns the position reached so far and leaves content
        // untouched.
        if (!contentType.decoded) return pos;
        
        // This is the byte count of the identifier element. In definite form, if it already
        // reaches the sequence's content length, nothing else is inside and content is marked
        // absent.
        int parsedLen = contentType.headerLength + contentType.contentLength;
        // If indefinite-length, don't feed ending zeros.
        if (indefinite) {
            // With fewer than two bytes left, the end-of-contents test can't be made, so the
            // method returns without deciding presence.
            if (pos + 1 >= reader.length) {
                return pos;
            }

            // Two zero bytes right after the identifier are the end-of-contents marker, which
            // means the optional content was omitted.
            if (unsignedByte(reader, pos) == 0 && unsignedByte(reader, pos+1) == 0)
                content.setPresent(false);
        } else if (parsedLen >= contentLength) {
            content.setPresent(false);
        }
        
        if (content.isPresent()) {
        if (contentType.oid.equals("1.2.840.113549.1.7.3")) { // id_enveloped_data
            pos = content.readWith(reader, pos, new EnvelopedDataParser(keySource));
        } else
        if (contentType.oid.equals("1.2.840.113549.1.7.2")) { // id_signed_data
            pos = content.readWith(reader, pos, new SignedDataParser(keySource));
        } else
        if (contentType.oid.equals("1.2.840.113549.1.7.1")) { // id_data
            pos = content.readWith(reader, pos, new DataContentParser(keySource));
        } else 
        if (contentType.oid.equals("1.2.840.113549.1.9.16.1.9")) { // id-cct-PKIData (CMC)
            pos = content.readWith(reader, pos, new PkiDataParser(keySource));
        } else
        if (contentType.oid.equals("1.2.840.113549.1.7.6")) { // id-encryptedData
            pos = content.readWith(reader, pos, new EncryptedDataParser());
        } else {
            // Any other identifier with content present fails with ERROR_CODE 0xe0 and names the
            // identifier.
            throw new WriteException(ERROR_CODE, "Unrecognized Content-Type object identifier " + contentType.oid);
        }
        }

        // Skip end-of-contents unless the content was present but not fully decoded.
        if (!content.isPresent() || content.decoded) {
            return skipEndOfContents(reader, pos);
        } else
            return pos;
    }
    
}
