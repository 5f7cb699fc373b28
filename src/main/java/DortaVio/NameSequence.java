package DortaVio;

import java.util.Vector;

/**
 * X.501 Name (RDNSequence): the attribute type OIDs and values of its relative distinguished names, in order.
 */
class NameSequence extends AsnElement
{
    /** Each entry: the attribute type OID and its value as text. */
    Vector<String[]> entries = new Vector<String[]>();
    /** The DER encoding of the name. */
    byte[] encoded = new byte[0];

    public NameSequence()
    {
        super();
        tag = 0x30;
    }

    @Override
    protected void decode()
    {
        AsnWriter n = tree();
        encoded = n.getEncoded();
        entries = new Vector<String[]>();
        for (int i = 0; i < n.childCount(); i++)
        {
            AsnWriter rdn = n.child(i);
            for (int k = 0; k < rdn.childCount(); k++)
            {
                AsnWriter atv = rdn.child(k);
                AsnWriter value = atv.child(1);
                entries.add(new String[] {atv.child(0).getOid(), DerText.toText(value.getTag(), value.contentBytes())});
            }
        }
    }

    /** Parses a complete encoded name. */
    public void decode(byte[] der)
    {
        readAll(der);
        syncState();
    }
}
