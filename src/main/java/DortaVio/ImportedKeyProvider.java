package DortaVio;

/**
 * An asymmetric key read from text (see Base64Codec.parseKey): the public or the private key it holds.
 */
class ImportedKeyProvider extends AbstractCryptoProvider
{
    /** The keys read; a PEM public key fills the public key, a PKCS#8 key the private key and its encoding. */
    PrivateKeyHolder keys = new PrivateKeyHolder();

    public ImportedKeyProvider()
    {
    }
}
