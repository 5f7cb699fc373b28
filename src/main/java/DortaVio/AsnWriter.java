package DortaVio;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Vector;

/**
 * ASN.1 DER buffer. Built empty it collects encoded elements (write, writeElement, wrap);
 * built over encoded data it decodes them into a tree of nodes (child, getTag, getValue).
 */
class AsnWriter
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** If set, tags written by wrap are marked as constructed. */
    boolean constructed;

    // the decoded node
    private byte[] source;
    private boolean decoded;
    private int nodeTag = -1;
    private byte[] nodeValue;
    private byte[] nodeEncoded;
    private Vector<AsnWriter> children;

    public AsnWriter()
    {
    }

    /**
     * Reads encoded data. A single element becomes this node; several elements become the
     * children of an implicit sequence.
     */
    public AsnWriter(byte[] der)
    {
        source = der == null ? new byte[0] : der;
    }

    private AsnWriter(int tag, byte[] value, byte[] encoded)
    {
        nodeTag = tag;
        nodeValue = value;
        nodeEncoded = encoded;
        source = encoded;
        decoded = true;
    }

    // ---------------------------------------------------------------- encoding helpers

    /** Encodes a length in DER form. */
    static byte[] encodeLength(int length)
    {
        if (length < 0x80)
        {
            return new byte[] {(byte) length};
        }
        int n = 0;
        for (int l = length; l != 0; l >>>= 8)
        {
            n++;
        }
        byte[] b = new byte[n + 1];
        b[0] = (byte) (0x80 | n);
        for (int i = n; i > 0; i--)
        {
            b[i] = (byte) length;
            length >>>= 8;
        }
        return b;
    }

    /** Encodes tag, length and value. */
    static byte[] encodeElement(int tag, byte[] value)
    {
        if (value == null)
        {
            value = new byte[0];
        }
        byte[] len = encodeLength(value.length);
        byte[] r = new byte[1 + len.length + value.length];
        r[0] = (byte) tag;
        System.arraycopy(len, 0, r, 1, len.length);
        System.arraycopy(value, 0, r, 1 + len.length, value.length);
        return r;
    }

    /** Encodes an object identifier in dotted form into its content bytes. */
    static byte[] encodeOid(String oid)
    {
        String[] parts = oid.trim().split("\\.");
        if (parts.length < 2)
        {
            throw new AsnException(446, "Invalid object identifier: " + oid);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        BigInteger first = new BigInteger(parts[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(parts[1]));
        writeBase128(b, first);
        for (int i = 2; i < parts.length; i++)
        {
            writeBase128(b, new BigInteger(parts[i]));
        }
        return b.toByteArray();
    }

    private static void writeBase128(ByteArrayOutputStream b, BigInteger v)
    {
        int groups = Math.max(1, (v.bitLength() + 6) / 7);
        for (int i = groups - 1; i >= 0; i--)
        {
            int g = v.shiftRight(i * 7).intValue() & 0x7f;
            b.write(i > 0 ? (g | 0x80) : g);
        }
    }

    /** Decodes the content bytes of an object identifier into dotted form. */
    static String decodeOid(byte[] value)
    {
        StringBuilder sb = new StringBuilder();
        BigInteger v = BigInteger.ZERO;
        boolean first = true;
        for (int i = 0; i < value.length; i++)
        {
            v = v.shiftLeft(7).or(BigInteger.valueOf(value[i] & 0x7f));
            if ((value[i] & 0x80) == 0)
            {
                if (first)
                {
                    int x = v.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : v.intValue() / 40;
                    sb.append(x).append('.').append(v.subtract(BigInteger.valueOf(40L * x)));
                    first = false;
                }
                else
                {
                    sb.append('.').append(v);
                }
                v = BigInteger.ZERO;
            }
        }
        return sb.toString();
    }

    /** Minimal two's complement content bytes of an integer. */
    static byte[] encodeInt(long value)
    {
        return BigInteger.valueOf(value).toByteArray();
    }

    // ---------------------------------------------------------------- writing

    /** Appends already encoded bytes. */
    public void write(byte[] data)
    {
        if (data != null)
        {
            out.write(data, 0, data.length);
        }
    }

    public void append(byte[] data)
    {
        write(data);
    }

    public void writeBytes(byte[] data)
    {
        write(data);
    }

    public void writeRaw(byte[] data)
    {
        write(data);
    }

    /** Appends an element with the given content and tag. */
    public void writeElement(byte[] content, int tag)
    {
        write(encodeElement(tag, content));
    }

    /** Appends an element whose content is kept as it is. */
    public void writeRaw(byte[] content, int tag)
    {
        writeElement(content, tag);
    }

    public void addPrimitive(byte[] content, int tag)
    {
        writeElement(content, tag);
    }

    /** Appends an INTEGER (or the given tag) holding the value. */
    public void writeInteger(int value, int tag)
    {
        writeElement(encodeInt(value), tag);
    }

    public void setConstructed(boolean value)
    {
        constructed = value;
    }

    /** Replaces the buffer by one element with the given tag whose content is the buffer. */
    public void wrap(int tag)
    {
        byte[] content = out.toByteArray();
        out.reset();
        writeElement(content, constructed ? (tag | 0x20) : tag);
    }

    public void wrapTag(int tag)
    {
        wrap(tag);
    }

    public void wrapWithTag(int tag)
    {
        wrap(tag);
    }

    public void encloseWithTag(int tag)
    {
        wrap(tag);
    }

    public void writeTag(int tag)
    {
        wrap(tag);
    }

    public byte[] toByteArray()
    {
        return out.toByteArray();
    }

    public byte[] toBytes()
    {
        return toByteArray();
    }

    public AsnEncodedData toEncodedData()
    {
        return new AsnEncodedData(toByteArray());
    }

    // ---------------------------------------------------------------- reading

    /** Returns the length of the element at offset (header and content), or -1 if malformed. */
    static int elementLength(byte[] data, int offset, int end)
    {
        if (offset + 2 > end)
        {
            return -1;
        }
        int pos = offset + 1;
        if ((data[offset] & 0x1f) == 0x1f)
        {
            while (pos < end && (data[pos] & 0x80) != 0)
            {
                pos++;
            }
            pos++;
            if (pos >= end)
            {
                return -1;
            }
        }
        int b = data[pos++] & 0xff;
        if (b == 0x80)
        {
            // indefinite length: nested elements up to end-of-contents
            int p = pos;
            while (true)
            {
                if (p + 2 > end)
                {
                    return -1;
                }
                if (data[p] == 0 && data[p + 1] == 0)
                {
                    return p + 2 - offset;
                }
                int l = elementLength(data, p, end);
                if (l < 0)
                {
                    return -1;
                }
                p += l;
            }
        }
        int length = b;
        if ((b & 0x80) != 0)
        {
            int n = b & 0x7f;
            if (n > 4 || pos + n > end)
            {
                return -1;
            }
            length = 0;
            for (int i = 0; i < n; i++)
            {
                length = (length << 8) | (data[pos++] & 0xff);
            }
            if (length < 0)
            {
                return -1;
            }
        }
        if (pos + length > end)
        {
            return -1;
        }
        return pos + length - offset;
    }

    /** Returns the offset of the end-of-contents bytes that close indefinite content starting at offset, or -1. */
    static int indefiniteEnd(byte[] data, int offset)
    {
        int p = offset;
        while (p + 1 < data.length)
        {
            if (data[p] == 0 && data[p + 1] == 0)
            {
                return p;
            }
            int l = elementLength(data, p, data.length);
            if (l < 0)
            {
                return -1;
            }
            p += l;
        }
        return -1;
    }

    /** Reads the element at offset into a node. */
    static AsnWriter readNode(byte[] data, int offset, int end)
    {
        int total = elementLength(data, offset, end);
        if (total < 0)
        {
            throw new AsnException(446, "Error decoding.");
        }
        int tag = data[offset] & 0xff;
        int pos = offset + 1;
        if ((tag & 0x1f) == 0x1f)
        {
            while ((data[pos] & 0x80) != 0)
            {
                pos++;
            }
            pos++;
        }
        int b = data[pos++] & 0xff;
        int contentEnd = offset + total;
        if (b == 0x80)
        {
            contentEnd -= 2;
        }
        else if ((b & 0x80) != 0)
        {
            pos += b & 0x7f;
        }
        byte[] value = new byte[contentEnd - pos];
        System.arraycopy(data, pos, value, 0, value.length);
        byte[] encoded = new byte[total];
        System.arraycopy(data, offset, encoded, 0, total);
        return new AsnWriter(tag, value, encoded);
    }

    /** True if the data is one well-formed element and nothing else. */
    public static boolean isValid(byte[] data)
    {
        if (data == null || data.length < 2)
        {
            return false;
        }
        return elementLength(data, 0, data.length) == data.length && isWellFormed(data, 0, data.length);
    }

    private static boolean isWellFormed(byte[] data, int offset, int end)
    {
        while (offset < end)
        {
            int l = elementLength(data, offset, end);
            if (l < 0)
            {
                return false;
            }
            if ((data[offset] & 0x20) != 0)
            {
                AsnWriter n = readNode(data, offset, end);
                if (!isWellFormed(n.nodeValue, 0, n.nodeValue.length))
                {
                    return false;
                }
            }
            offset += l;
        }
        return true;
    }

    /** Decodes the data given to the constructor. */
    public void decode()
    {
        if (decoded)
        {
            return;
        }
        byte[] data = source == null ? toByteArray() : source;
        Vector<AsnWriter> list = new Vector<AsnWriter>();
        int pos = 0;
        while (pos < data.length)
        {
            if (pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0)
            {
                break;
            }
            AsnWriter n = readNode(data, pos, data.length);
            list.add(n);
            pos += n.nodeEncoded.length;
        }
        if (list.size() == 1)
        {
            AsnWriter n = list.get(0);
            nodeTag = n.nodeTag;
            nodeValue = n.nodeValue;
            nodeEncoded = n.nodeEncoded;
        }
        else
        {
            // an implicit sequence of the elements
            children = list;
            nodeTag = 0x30;
            nodeValue = data;
            nodeEncoded = encodeElement(0x30, data);
        }
        decoded = true;
    }

    private Vector<AsnWriter> children()
    {
        decode();
        if (children == null)
        {
            children = new Vector<AsnWriter>();
            if ((nodeTag & 0x20) != 0)
            {
                int pos = 0;
                while (pos < nodeValue.length)
                {
                    AsnWriter n = readNode(nodeValue, pos, nodeValue.length);
                    children.add(n);
                    pos += n.nodeEncoded.length;
                }
            }
        }
        return children;
    }

    public AsnWriter child(int index)
    {
        Vector<AsnWriter> c = children();
        if (index < 0 || index >= c.size())
        {
            // a missing optional element reads as an empty one
            return new AsnWriter(0, new byte[0], new byte[] {0, 0});
        }
        return c.get(index);
    }

    public AsnWriter getChild(int index)
    {
        return child(index);
    }

    public int childCount()
    {
        return children().size();
    }

    public AsnWriter getLast()
    {
        return child(childCount() - 1);
    }

    /** The tag of this node. */
    public int getTag()
    {
        decode();
        return nodeTag;
    }

    /** The whole encoding (tag, length and value) of this node, or the written bytes. */
    public byte[] getEncoded()
    {
        if (source == null && !decoded)
        {
            return toByteArray();
        }
        decode();
        return nodeEncoded;
    }

    private AsnWriter valueNode(int index)
    {
        decode();
        if ((nodeTag & 0x20) == 0)
        {
            return this;
        }
        return child(index);
    }

    /** The content bytes of this node. */
    byte[] contentBytes()
    {
        decode();
        return nodeValue;
    }

    /** The content of this primitive node, or of its child at index when constructed. */
    public byte[] getValue(int index)
    {
        return valueNode(index).nodeValue;
    }

    /** The integer value of this node, or of its child at index when constructed. */
    public int getInt(int index)
    {
        byte[] v = valueNode(index).nodeValue;
        return v.length == 0 ? 0 : new BigInteger(v).intValue();
    }

    /** The value of this INTEGER, or of the first INTEGER child. */
    public int getInt()
    {
        byte[] v = find(0x02).nodeValue;
        return v.length == 0 ? 0 : new BigInteger(v).intValue();
    }

    /** The bits of this BIT STRING without the unused-bits byte. */
    public byte[] getBits()
    {
        byte[] v = find(0x03).nodeValue;
        if (v.length == 0)
        {
            return v;
        }
        byte[] r = new byte[v.length - 1];
        System.arraycopy(v, 1, r, 0, r.length);
        return r;
    }

    /** The octets of this OCTET STRING, or of the first OCTET STRING child. */
    public byte[] getOctets()
    {
        return find(0x04).nodeValue;
    }

    /** The dotted object identifier of this node, or of the first OBJECT IDENTIFIER child. */
    public String getOid()
    {
        return decodeOid(find(0x06).nodeValue);
    }

    private AsnWriter find(int tag)
    {
        decode();
        if ((nodeTag & ~0x20) == tag)
        {
            return this;
        }
        Vector<AsnWriter> c = children();
        for (int i = 0; i < c.size(); i++)
        {
            if ((c.get(i).nodeTag & ~0x20) == tag)
            {
                return c.get(i);
            }
        }
        throw new AsnException(446, "Error decoding: no element with tag " + tag + ".");
    }
}
