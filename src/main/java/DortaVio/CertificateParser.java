/*
 * Parses a DER structure into public fields. The root's first child is walked element by element
 * for the version, issuer, key info, algorithm and optional extras, and the root's third child
 * supplies the signature bits. A single position counter is shared by every step, so each optional
 * element must be recognised by its tag before the later fields are read.
 */
package DortaVio;

import java.util.Vector;

class CertificateParser {
  public int version;
  public String issuer;
  public String publicKey;
  public String algorithm;
  public String parameters;

  public Vector attributeIds = new Vector();
  public Vector attributeNames = new Vector();
  public byte[] tbsBytes;
  public byte[] signature;

  public void parse(byte[] der) throws ResetException {
    AsnWriter root = new AsnWriter(der);
    root.decode();
    AsnWriter tbsCertificate = root.child(0);
    tbsBytes = tbsCertificate.getEncoded();
    // pos advances only when an element is consumed; an optional element whose tag does not match
    // leaves pos on it for the next check.
    int pos = 0;
    //optional version
    if (tbsCertificate.child(pos).getTag() == 2) version = tbsCertificate.child(pos++).getInt(0);
    //issuer
    NameParser issuerName = new NameParser();
    issuerName.parse(tbsCertificate.child(pos++).getEncoded(), 0);
    issuer = issuerName.result.text;
    //public key info
    KeyInfo spki = new KeyInfo();
    spki.parse(tbsCertificate.child(pos++).getEncoded());
    // The key info is re-serialized and then Base64-encoded, rather than taken from the input
    // bytes.
    publicKey = Base64Codec3.encode(Base64Codec3.serialize(spki));
    //algorithm
    DerText oid = new DerText();
    oid.parse(tbsCertificate.child(pos++).getEncoded());
    algorithm = oid.getText();
    //optional value with tag 23
    if (tbsCertificate.child(pos).getTag() == 23) {
      oid = new DerText();
      oid.parse(tbsCertificate.child(pos++).getEncoded());
      parameters = oid.getText();
    }
    //optional attributes
    if (tbsCertificate.child(pos).getTag() == 48) {
      AsnWriter attributes = tbsCertificate.child(pos++);
      for (int i = 0; i < attributes.childCount(); i++) {
        AsnWriter attribute = attributes.child(i);
        //get the value
        byte[] value = attribute.child(0).getValue(0);
        attributeIds.add(value);
        String attName = new DerText(StringUtils.bytesToString(attribute.child(1).getValue(0))).getText();
        attributeNames.add(attName);
        if (attribute.childCount()>2){
          value = attribute.child(2).getValue(0);
        }
      }
    }
    //optional element with tag 0xA0
    if (tbsCertificate.child(pos).getTag() == 0xA0) {
      // The value is read only so that pos moves past this element.
      tbsCertificate.child(pos++).getValue(0);
    }
    //final signature algorithm
    root.child(1).getValue(0);
    //the final signature
    signature = root.child(2).getBits();
  }
}
