package DortaVio;

/**
 * The numbers of an RSA key, big-endian unsigned bytes; the private ones may be empty.
 */
class RsaKeyData {
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    public byte[] prime1;
    public byte[] prime2;
    public byte[] exponent1;
    public byte[] exponent2;
    public byte[] coefficient;
}
