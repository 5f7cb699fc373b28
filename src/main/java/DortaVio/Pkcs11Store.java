/*
 * Parses a text certificate store into PKCS#11 attributes and a key. The first line names the
 * Cryptoki library, and the rest is a PEM block labelled SECURITY KEY. That block holds a DER
 * sequence of exactly 14 fields, which fill the public attributes table. Field 9 decides whether a
 * certificate or only a key is built, and the resulting key shares the same attributes table.
 */
package DortaVio;

import java.util.Hashtable;

class Pkcs11Store {
   public CertificateHolder certificate = null;
   public KeyHolder key = null;
   public Hashtable attributes = new Hashtable();

   public void parseStore(String store, String password) throws AeadTagException {
      try {
         // CRLF and lone CR are both turned into LF, so the single indexOf below finds the end of
         // the library line whatever line endings the store uses.
         store = store.replace("\r\n", "\n").replace("\r", "\n");
         int lineEnd = store.indexOf("\n");
         if (lineEnd < 0) {
            throw new AeadTagException(202, "Invalid PKCS#11 certificate store: PKCS#11 Cryptoki library missed.");
         } else {
            String libraryPath = store.substring(0, lineEnd);
            // Everything after the first newline is the PEM text, so the library path never
            // reaches the decoder.
            store = StringUtils.substring(store, lineEnd + 1, store.length());
            byte[] encoded = PemCodec.decode(store, "SECURITY KEY");
            DerReader reader = new DerReader(encoded);
            reader.readSequence();
            // The fields are read by fixed position, 0 through 13, so any other count is refused
            // before indexing.
            if (reader.getCount() != 14) {
               throw new AeadTagException(202, "Invalid PKCS#11 certificate store");
            } else {
               AttributeSetter.put(this.attributes, "PKCS11_DLL_PATH", libraryPath);
               AttributeSetter.put(this.attributes, "PKCS11_SLOT_ID", reader.getElement(0).getIntValue());
               AttributeSetter.put(this.attributes, "PKCS11_SLOT_DESC", reader.getElement(1).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_MANUFACTURER_ID", reader.getElement(2).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_HARDWARE_VERSION", reader.getElement(3).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_FIRMWARE_VERSION", reader.getElement(4).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_TOKEN_LABEL", reader.getElement(5).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_TOKEN_MANUFACTURER_ID", reader.getElement(6).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_TOKEN_MODEL", reader.getElement(7).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_SERIAL_NUMBER", reader.getElement(8).getValue());
               String publicKeyPem = StringUtils.bytesToString(reader.getElement(9).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_PUBLIC_KEY_PEM", publicKeyPem);
               AttributeSetter.put(this.attributes, "PKCS11_KEY_ID", reader.getElement(10).getValue());
               AttributeSetter.put(this.attributes, "PKCS11_CERT_NAME", StringUtils.toText(reader.getElement(11).getValue()));
               // Handles 12 and 13 arrive as bytes holding text, which is parsed and stored as
               // long values.
               AttributeSetter.put(this.attributes, "PKCS11_PRIVATE_KEY_HANDLE", StringUtils.parseLong(StringUtils.bytesToString(reader.getElement(12).getValue())));
               AttributeSetter.put(this.attributes, "PKCS11_PUBLIC_KEY_HANDLE", StringUtils.parseLong(StringUtils.bytesToString(reader.getElement(13).getValue())));
               // A certificate in field 9 sets certificate, and the key is taken from it.
               // Otherwise only a public key is loaded and certificate stays null.
               if (publicKeyPem.startsWith("-----BEGIN CERTIFICATE-----")) {
                  byte[] certificateBytes = StringUtils.toBytes(publicKeyPem);
                  certificateBytes = StringUtils.unwrapPem(certificateBytes, "CERTIFICATE");
                  this.certificate = new CertificateHolder(certificateBytes);
                  this.key = this.certificate.key;
               } else {
                  this.key = new KeyHolder();
                  PemCodec.loadPublicKey(this.key, publicKeyPem);
               }

               // The key and the store share one Hashtable, so later changes to attributes also
               // show through the key.
               this.key.attributes = this.attributes;
            }
         }
      } catch (Exception e) {
         // Any Exception raised in the try, including the two format errors above, is rethrown
         // with code 202 and the cause's description in the message.
         throw new AeadTagException(202, "Failed to parse PKCS11 certificate: " + AeadTagException.describe(e));
      }
   }
}
