package DortaVio;

/**
 * This packet holds the session key.
 */
public class SymmetricKeySessionKeyPacket extends SessionKeyPacket
{
    private int version; //Packet version

    /**
     * Symmetric-key cipher algorithm
     */
    private byte symmetricAlgorithm;

    /**
     * S2K parameters used to create symmetric key
     */
    private S2kParameters s2k = new S2kParameters();

    /**
     * Encrypted session key
     */
    private ByteBuilder encryptedSessionKey = new ByteBuilder();

    /**
     * Creates a version 4 packet with symmetric algorithm 3.
     */
    public SymmetricKeySessionKeyPacket()
    {
        // Defaults are packet type 3, version 4 and algorithm 3; parseBody overwrites version and
        // algorithm.
        super();
        setPacketType(3);
        version = 4;
        symmetricAlgorithm = 3;
    }

    /**
     * Gets packet version
     *
     * @return Packet version
     */
    public int getVersion()
    {
        // Getters call ensureParsed first, so fields that are parsed lazily are current.
        ensureParsed();
        return version;
    }

    /**
     * Gets symmetric algorithm
     *
     * @return Symmetric algorithm
     */
    public byte getSymmetricAlgorithm()
    {
        ensureParsed();
        return symmetricAlgorithm;
    }

    /**
     * Sets symmetric algorithm
     */
    public void setSymmetricAlgorithm(byte value)
    {
        // markModified runs only on a real change, so setting the same value leaves the packet
        // unmodified.
        if (symmetricAlgorithm != value)
        {
            symmetricAlgorithm = value;
            markModified();
        }
    }

    /**
     * Gets S2K parameters
     *
     * @return S2K parameters
     */
    public S2kParameters getS2k()
    {
        ensureParsed();
        return s2k;
    }

    /**
     * Gets encrypted session key
     *
     * @return Encrypted session key
     */
    public byte[] getEncryptedSessionKey()
    {
        ensureParsed();
        return encryptedSessionKey.getBytes();
    }

    /**
     * Gets encrypted session key length
     *
     * @return Encrypted session key length
     */
    public int getEncryptedSessionKeyLength()
    {
        ensureParsed();
        return encryptedSessionKey.length();
    }

    /**
     * Derives the session key from the password and, if an encrypted session key
     * is present, decrypts it with the derived key.
     */
    public void encryptSessionKey(String pwd, ByteBuilder sessionKey) throws CipherException
    {
        // The key derived from the password is written into sessionKey. With no encrypted session
        // key present, that derived key is the result. Otherwise the derived key decrypts the
        // stored key, and the plaintext replaces sessionKey's contents. Any failure, including one
        // during derivation, is rethrown as CipherException 130.
        try
        {
            {
                getS2k().deriveKey(sessionKey, pwd, ByteFormatter.getKeyLength(symmetricAlgorithm));
                if (getEncryptedSessionKey() != null && (getEncryptedSessionKeyLength() > 0))
                {
                    PgpCipher impl = ByteFormatter.createCipher(symmetricAlgorithm);
                    ByteFormatter.setMode(impl, 4);
                    ByteFormatter.setPadding(impl, 1);
                    // The IV is a zero-filled array one cipher block long. getBlockSize is in
                    // bits, hence the division by 8.
                    sessionKey.setBytes(impl.createDecryptor(sessionKey.getBytes(), new byte[ByteFormatter.getBlockSize(impl) / 8]).transform(getEncryptedSessionKey(), 0, getEncryptedSessionKeyLength()));
                }
            }
        }
        catch (Exception ex)
        {
            throw new CipherException(ex, 130, ByteFormatter.getErrorMessage(130));
        }
    }

    /**
     * Writes packet contents
     *
     * @param stream output buffer
     */
    @Override
    protected void encodeBody(ByteBuilder stream) throws CipherException
    {
        // Layout is the version byte, the algorithm byte, the S2K specifier, then the encrypted
        // key to the end of the body.
        writeInt(stream, version, 1);
        // Masked so algorithm values above 127 are written as their unsigned byte.
        writeInt(stream, (symmetricAlgorithm & 0xFF), 1);

        writeS2k(stream, s2k);

        if (encryptedSessionKey.length() >= 0)
        {
            stream.appendBytes(encryptedSessionKey.getBytes(), encryptedSessionKey.length());
        }
    }

    /**
     * Parses packet contents
     */
    @Override
    protected void parseBody() throws CipherException
    {
        version = (int)readInt(1);
        symmetricAlgorithm = (byte)readInt(1);

        readS2k(s2k);

        // Cleared first because readBytes appends. -1 reads the rest of the body.
        encryptedSessionKey.clear();
        readBytes(encryptedSessionKey, -1);

        // The version is checked only after the whole body is read, so the fields already hold the
        // rejected packet's values when this throws.
        if (version != 4)
        {
            ByteBuilder tmp = new ByteBuilder();
            tmp.setText("Do not support version ");
            tmp.appendInt(version);
            tmp.appendText(" symmetric key encrypted session key packet.");
            throw new CipherException(108, tmp.getText());
        }
    }

    @Override public String toString()
    {
        // Called for what it puts into text; its return value is not used.
        super.toString();
        text.appendText("\r\n\tVersion: ");
        text.appendInt(getVersion());

        text.appendText("\r\n\tSymmetric Algorithm: ");
        text.appendText(ByteFormatter.getAlgorithmName(getSymmetricAlgorithm()));

        text.appendText("\r\n\tS2K: ");
        text.appendText(s2k.toString());

        text.appendText("\r\n\tEncrypted Session Key: ");
        ByteFormatter.appendHex(getEncryptedSessionKey(), getEncryptedSessionKeyLength(), text);

        return text.getText();
    }
}
