package DortaVio;

import java.io.File;
import java.util.Vector;

/**
 * PKCS7 certificate loader.
 */
public class Pkcs7CertificateLoader2 extends AbstractCertificateLoader implements CertificateLoader {
	protected Pkcs7CertificateLoader2() {
		super();
	}
	
	@Override
	public void loadCertificateBlob(int type, byte[] blob, String password) {
		// Type 11 means the blob holds a file path; the file's bytes then replace the blob.
		if (type == 11) {
			String path = StringUtils.bytesToString(blob);
			
			File file = new File(path);
			if (!file.exists()) {
				throw new AeadTagException(303, "Could not open file (" + file.getName() + ").");
			}
			
			try {
				blob = IoUtils.readFileBytes(path);
			} catch (Exception e) {
				throw new AeadTagException(305, "Could not read file (" + file.getName() + ").");
			}
		}
		
		byte[] beginMark = StringUtils.toBytes("-----BEGIN PKCS7-----");
		byte[] endMark = StringUtils.toBytes("-----END PKCS7-----");
		
		// Loads X509 Base64 certificate located between "-----BEGIN PKCS7-----" and "-----END PKCS7-----"
		if (ByteSearch.regionMatches(beginMark, 0, blob, 0, beginMark.length)) {
			// Move past begin marker
			int start = beginMark.length;
			// Skips CR/LF right after the begin marker, so decoding starts at the first Base64
			// character.
			while (start < blob.length && (blob[start] == 0x0D || blob[start] == 0x0A)) {
				start++;
			}
			
			// Find end marker
			int end = ByteSearch.indexOf(blob, endMark);
			// The end marker is searched from the start of the blob.
			if (end < 0) {
				throw new AeadTagException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
			}

			// Move before end marker
			end--;
			// Walks back over CR/LF before the end marker. The range start..end is inclusive, so
			// start 22 and end 99 copy 78 bytes.
			while (end >= 0 && (blob[end] == 0x0D || blob[end] == 0x0A)) {
				end--;
			}
			
			// Decode between markers
			blob = StringUtils.decodeBase64(StringUtils.copyRange(blob, start, end - start + 1));
		} else if (StringUtils.isPemText(blob)) {
			// load certificate in PEM format from a .p7b file.
			
			String pem = StringUtils.bytesToString(blob);
			// Alternative PEM header. All whitespace is stripped before decoding. If decoding
			// fails, the blob is left as it is, and parseCertificates then rejects it with code
			// 271.
			int headerIndex = pem.indexOf("-----BEGIN PKCS #7 SIGNED DATA-----");
			if (headerIndex >= 0) {
				int footerIndex = pem.indexOf("-----END PKCS #7 SIGNED DATA-----", headerIndex);
				if (footerIndex > headerIndex) {
					pem = pem.substring(headerIndex + "-----BEGIN PKCS #7 SIGNED DATA-----".length(), footerIndex);
					pem = pem.replace("\r", "");
					pem = pem.replace("\n", "");
					pem = pem.replace("\t", "");
					pem = pem.replace(" ", "");
				
					try {
						blob = StringUtils.decodeToBytes(pem);
					} catch (Exception e) {
						// Ignoring the exception
					}
				}
			}
		}
		
		parseCertificates(blob);
	}
	
	/**
	 * Parses blob contents and loads the certificates it contains.
	 * @param blob Blob to parse.
	 */
	private void parseCertificates(byte[] blob) {
		// The top-level content must be a ConditionalPacket; each element of its fourth list is
		// taken as a certificate, with the subject as alias.
		ContentInfoParser parser = new ContentInfoParser();
		parser.parse(blob);
		
		if (!(parser.content.value instanceof ConditionalPacket)){
			throw new AeadTagException(271, "Blob is not a correct PKCS7 structure.");
		}
		
		ConditionalPacket p7 = (ConditionalPacket)parser.content.value;
		for (int i = 0; i < p7.fourth.count(); i++) {
			CertificateEntry entry = new CertificateEntry();
			entry.certificate = (CertificateChoice)p7.fourth.get(i);
			entry.alias = subjectOf(entry.certificate);
			
			// Entries are appended to any already loaded, and orderChain then reorders the whole
			// list.
			this.certificates.add(entry);
		}
		
		orderChain(this.certificates);
	}
	
	/**
	 * Orders certificate chain in correct order based on 
	 * the certificate issuer and subject.
	 * @param chain Chain to order.
	 */
	private void orderChain(Vector chain) {
		// Starts from the first entry, walks issuers by prepending them, then walks subjects from
		// the new head by appending. Entries reached by neither walk are removed from the list.
		if (chain.size() <= 1) {
			return;
		}
		
		Vector ordered = new Vector();
		
		CertificateEntry last = (CertificateEntry)chain.get(0);
		chain.removeElementAt(0);
		ordered.add(last);
		
		while (true) {
			CertificateEntry next = findChainNeighbor(last, chain, true);
			if (next == null) {
				break;
			}
			
			last = next;
			ordered.insertElementAt(last, 0);
		}

		last = (CertificateEntry)ordered.get(0);
		while (true) {
			CertificateEntry next = findChainNeighbor(last, chain, false);
			if (next == null) {
				break;			
			}

			last = next;			
			ordered.add(last);
		}
		
		chain.clear();
		for (int i = 0; i < ordered.size(); i++) {
			chain.add(ordered.get(i));
		}
	}
	
	/**
	 * Looks up issuer or subject neighbor certificates.
	 * @param entry Certificate entry.
	 * @param chain Certificate chain.
	 * @param issuer True for issuer, false for subject.
	 * @return Neighbor certificate entry or null if not found.
	 */
	private CertificateEntry findChainNeighbor(CertificateEntry entry, Vector chain, boolean issuer) {
		// A match is removed from chain, so each entry is used at most once and both walks end.
		// The first match in list order wins.
		String subject = subjectOf(entry.certificate);
		String issuerName = issuerOf(entry.certificate);
		
		if (issuer) {			
			for (int i = 0; i < chain.size(); i++) {
				CertificateEntry next = (CertificateEntry)chain.get(i);
				
				String nextSubject = subjectOf(next.certificate);
				if (issuerName.equals(nextSubject)) {
					chain.removeElementAt(i);
					
					return next;
				}
			}
		} else {
			for (int i = 0; i < chain.size(); i++) {
				CertificateEntry next = (CertificateEntry)chain.get(i);
				
				String nextIssuer = issuerOf(next.certificate);
				if (subject.equals(nextIssuer)) {
					chain.removeElementAt(i);
					
					return next;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds X509 certificate from loaded certificate chain using its alias.
	 * @param id Certificate alias.
	 * @param compare A portion of the encoded form.
	 * @return CertificateInfo object with found certificate data.
	 */
	@Override
	public CertificateInfo findCertificate(String id, byte[] compare) {
		// "*" selects the last entry. A full or normalized subject match replaces any earlier
		// pick, while a partial match is taken only if nothing is picked yet. A match on the
		// encoded form overrides all of these. Throws 272 when nothing matches.
		CertificateEntry entry = null;
		for (int i = 0; i < certificates.size(); i++) {
			CertificateEntry next = (CertificateEntry)certificates.get(i);
			String subject = subjectOf(next.certificate);
			
			if (id.equals("*")) {
				entry = next;
			} else {
				if (StringUtils.equalsIgnoreCase(subject, id) || StringUtils.equalsIgnoreCase(IoUtils.normalizeName(subject), IoUtils.normalizeName(id))) {
					entry = next; // the entire subject matches
				} else if (entry == null && 
					(subject.toLowerCase().indexOf(id.toLowerCase()) > -1 || IoUtils.normalizeName(subject).toLowerCase().indexOf(IoUtils.normalizeName(id.toLowerCase())) > -1)) {
					entry = next; //  a portion of the subject matches
				}
			}
			
			// Always select a certificate that matches the encoded form
			if (StringUtils.bytesEqual(compare, encodedOf(next.certificate))) {
				entry = next;
			}
		}
		
		CertificateInfo info = new CertificateInfo();
		if (entry != null) {
			selectedAlias = subjectOf(entry.certificate);

			byte[] bytes = encodedOf(entry.certificate);
			info.setEncoded(bytes);
			info.setSerial(serialOf(entry.certificate));
			info.setPublicKey(publicKeyOf(entry.certificate));
			info.setSignature(signatureOf(entry.certificate));
			
			info.setIssuer(issuerOf(entry.certificate));
			info.setNotBefore(notBeforeOf(entry.certificate));
			info.setAlias(entry.alias);
			info.setNotAfter(notAfterOf(entry.certificate));
			
			info.setKeyUsage(keyUsageOf(entry.certificate));
			info.setExtensions(extensionsOf(entry.certificate));
			info.setFriendlyName(friendlyNameOf(entry.certificate));
			info.setSelectedAlias(this.selectedAlias);
			info.setSubjectKeyId(subjectKeyIdOf(entry.certificate));
			
			info.setMd5(IoUtils.hash("MD5", bytes));
			info.setSha1(IoUtils.hash("SHA1", bytes));	
			info.setSha256(IoUtils.hash("SHA256", bytes));

			info.setSelfSigned(selfSignedOf(entry.certificate));
			info.setHasKey(entry.hasKey);

			this.lastCertificateHash = info.getFingerprint();
			
			return info;
		}
		
		throw new AeadTagException(272, "Cannot find specified certificate.");
	}

  /**
   * Create content info parser for signed data with PKCS7 certificates.
   * @return Returns ContentInfoParser with all initial data set.
   * Please see addContent() method to complete structure on the
   * ContentInfoParser object.
   */
  public static ContentInfoParser createEmptySignedData(){

    // The OIDs are the PKCS #7 data (…7.1) and signedData (…7.2) content types.
    ContentInfoParser p7cms = new ContentInfoParser();

    /* Set empty signed content */

    p7cms.content = new SignedContent();
    ConditionalPacket signedData = new ConditionalPacket();

    // p7cms.content.value
    p7cms.content.value = signedData;

    // EncapContentInfo
    signedData.third.type.oid = "1.2.840.113549.1.7.1";
    signedData.third.type.setExplicit(false);
    signedData.third.content.setExplicit(false);

    p7cms.contentType.oid = "1.2.840.113549.1.7.2";

    return p7cms;
  }

  /**
   * Add new certificate.
   * @param p7cms ContentInfoParser object.
   * @param certificate Encoded certificate.
   */
  public static void addContent( ContentInfoParser p7cms, byte[] certificate ){

    // Creates the signed content and packet if they are missing, so this also works on a bare
    // parser. A certificate that does not decode as DER throws from decode.
    if( p7cms.content == null ){
      p7cms.content = new SignedContent();
    }

    ConditionalPacket signedData = (ConditionalPacket)p7cms.content.value;
    if( signedData == null ){

      signedData = new ConditionalPacket();
      p7cms.content.value = signedData;

      // EncapContentInfo
      signedData.third.type.oid = "1.2.840.113549.1.7.1";
      signedData.third.type.setExplicit(false);
      signedData.third.content.setExplicit(false);
    }

    CertificateChoice cert = new CertificateChoice();

      DerSequence certDerParser = new DerSequence();
      certDerParser.decode(certificate);
      cert.value = certDerParser;

    signedData.fourth.add(cert);
  }

}
