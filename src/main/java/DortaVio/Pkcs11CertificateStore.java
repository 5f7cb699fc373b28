/*
 * Parses a text certificate store whose first line is a library path and whose remainder is
 * decoded by KeyCodec.decodeBlock with the label SECURITY KEY. The decoded structure must have
 * exactly 14 children, and each child is copied into the attributes table under a PKCS11_ name.
 * Child 9, a PEM text, yields either a parsed certificate with its public key or a standalone
 * imported public key. That key then shares the same attributes table. Every failure is rethrown
 * as a CipherException with code 202.
 */
package DortaVio;

import java.util.Hashtable;

class Pkcs11CertificateStore
{
	public CertificateData certificate = null;
	public PublicKeyInfo key = null;
	public Hashtable attributes = new Hashtable();
	
	public void parseCertificateStore(String certificateStore, String certificateChain) throws CipherException
	{
		try
		{
			// Line endings are normalized to \n first, so both CRLF and a lone CR end the library
			// path line.
			certificateStore = certificateStore.replace("\r\n", "\n");
			certificateStore = certificateStore.replace("\r", "\n");
			int iEndOfLine = certificateStore.indexOf("\n");
			// A store with no line break has no library path. This exception, like every other in
			// the block, is rewrapped by the catch below.
			if(iEndOfLine < 0)
			{
				throw new CipherException(202, "Invalid PKCS#11 certificate store: PKCS#11 Cryptoki library missed.");
			}
			String libraryPath = certificateStore.substring( 0, iEndOfLine);
			String textOfBase64 = StringUtils.substring(certificateStore,iEndOfLine+1,certificateStore.length());
			byte[] certificateValue = KeyCodec.decodeBlock(textOfBase64,"SECURITY KEY");
			
			Encoder refine = new Encoder(certificateValue);
			refine.decode();
			// The children are read by position, so the count must be exactly 14, covering indexes
			// 0 through 13.
			if(refine.getChildCount() != 14)
			{
				throw new CipherException(202, "Invalid PKCS#11 certificate store");
			}
			else
			{
				AttributeUtil.put(this.attributes,	"PKCS11_DLL_PATH", libraryPath);
				AttributeUtil.put(this.attributes,	"PKCS11_SLOT_ID", refine.getChild(0).getInt());
				AttributeUtil.put(this.attributes,	"PKCS11_SLOT_DESC", refine.getChild(1).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_MANUFACTURER_ID", refine.getChild(2).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_HARDWARE_VERSION", refine.getChild(3).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_FIRMWARE_VERSION", refine.getChild(4).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_TOKEN_LABEL", refine.getChild(5).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_TOKEN_MANUFACTURER_ID", refine.getChild(6).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_TOKEN_MODEL", refine.getChild(7).getValue());
				AttributeUtil.put(this.attributes,	"PKCS11_SERIAL_NUMBER", refine.getChild(8).getValue());

				String publicKey = StringUtils.bytesToString(refine.getChild(9).getValue());
				AttributeUtil.put(this.attributes, "PKCS11_PUBLIC_KEY_PEM", publicKey);
				AttributeUtil.put( this.attributes, "PKCS11_KEY_ID", refine.getChild(10).getValue());

				AttributeUtil.put( this.attributes, "PKCS11_CERT_NAME", StringUtils.toText(refine.getChild(11).getValue()));
				
				// The two handle children hold numeric text, which is parsed into long values.
				AttributeUtil.put( this.attributes, "PKCS11_PRIVATE_KEY_HANDLE", StringUtils.parseLong( StringUtils.bytesToString(refine.getChild(12).getValue())));
				AttributeUtil.put( this.attributes, "PKCS11_PUBLIC_KEY_HANDLE", StringUtils.parseLong( StringUtils.bytesToString(refine.getChild(13).getValue())));

				// A value starting with a PEM certificate header is parsed as a certificate;
				// anything else is imported as a bare public key.
				if(publicKey.startsWith("-----BEGIN CERTIFICATE-----"))
				{
					certificateValue = StringUtils.unwrapPem(StringUtils.stringToBytes(publicKey),"CERTIFICATE");
					this.certificate = new CertificateData(certificateValue);
					this.key = this.certificate.publicKey;
				}
				else
				{
					this.key = new PublicKeyInfo();
					KeyCodec.importPublicKey(this.key, publicKey);
				}
				this.key.attributes = this.attributes;
			}
			
		}
		catch (Exception ex)
		{
			throw new CipherException(202, "Failed to parse PKCS11 certificate: " + CipherException.describe(ex));
		}
	}
}
