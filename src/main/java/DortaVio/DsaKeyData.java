package DortaVio;

/**
 * The numbers of a DSA key (p, q, g, y and x), big-endian unsigned bytes; x may be empty.
 */
class DsaKeyData {
    public byte[] prime;
    public byte[] subprime;
    public byte[] base;
    public byte[] publicValue;
    public byte[] privateValue;
}
