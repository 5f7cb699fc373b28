package DortaVio;

import java.io.File;
import java.io.FileInputStream;

/**
 * PKCS#7 certificate store.
 * A PKCS#7 structure holds a collection of X.509 certificates.
 */
public class PkcsCertificateStore extends CertificateStoreBase implements CertificateStore {

	protected PkcsCertificateStore() {

	}

	/**
	 * Set the certificate data: either the path of a certificate file or the certificate data itself.
	 *
	 * @param storeType type of the store; 11 means certData holds a file path
	 * @param certData  file path or certificate data in byte array
	 * @param password  password of the certificate
	 */
	@Override
	public void open(int storeType, byte[] certData, String password) {

		// Store type 11 means certData is a file path. The whole file is read into memory and then
		// handled exactly like inline data, PEM or binary.
		if (storeType == 11) { // certData is a file path

			File file = new File(StringUtils.toText(certData));
			if (!file.exists()) {
				// A missing file raises 303, and a failure while reading raises 305.
				throw new WriteException(303, "Could not open file (" + file.getName() + ").");
			}

			ByteArrayOutput buf = new ByteArrayOutput();
			byte[] file_buf = new byte[64 * 1024];
			int n;
			try {
				FileInputStream inStream = new FileInputStream(file);
				while ((n = inStream.read(file_buf)) > 0) {
					buf.write(file_buf, 0, n);
				}
				inStream.close();
			} catch (Exception e) {
				throw new WriteException(305, "Could not read file (" + file.getName() + ").");
			}
			certData = buf.toByteArray();
		}

		// strip the PEM armor of a P7B file and decode its body
		byte[] bpc = StringUtils.toBytes("-----BEGIN PKCS7-----");
		byte[] epc = StringUtils.toBytes("-----END PKCS7-----");
		// PEM armor is recognised only when the header starts at byte 0. Any other data is passed
		// to load unchanged.
		if (ByteArrayOutput.regionMatches(bpc, 0, certData, 0, bpc.length)) {
			int idx1 = bpc.length;
			// Skip the line breaks that follow the header.
			while (idx1 < certData.length &&
					(certData[idx1] == '\r' || certData[idx1] == '\n')) {
				idx1++;
			}

			// The end marker is searched across the whole buffer. When it is missing, error code 0
			// is raised.
			int idx2 = ByteArrayOutput.indexOf(certData, epc);
			if (idx2 < 0) {
				throw new WriteException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
			}
			// Step back before the end marker and drop trailing CR/LF, so idx1..idx2 is the
			// inclusive Base64 span. With a 21-byte header, "\r\n", "ABCD", "\r\n" and then the
			// end marker at 29: idx1 = 23, idx2 = 26, giving 4 bytes.
			idx2--;
			while (idx2 >= 0 && (certData[idx2] == '\r' || certData[idx2] == '\n')) {
				idx2--;
			}

			certData = StringUtils.decodeBase64(StringUtils.copyRange(certData, idx1, idx2 - idx1 + 1));
		}

		load(certData);
	}

	/**
	 * Load all certificates from data
	 *
	 * @param certData data of certificate
	 */
	private void load(byte[] certData) {
		// The outer structure must carry SignedData, or error 271 is raised. Each certificate
		// becomes an entry whose alias is its subject.
		ContentInfoDecoder contentInfo = new ContentInfoDecoder();
		contentInfo.decode(certData);
		if (!(contentInfo.content.next instanceof SignedData)) {
			throw new WriteException(271, "Blob is not a correct PKCS7 structure.");
		}
		SignedData signedData = (SignedData) contentInfo.content.next;

		// Entries are appended to those already held, so each open call adds to the store.
		for (int cert = 0; cert < signedData.certificates.count(); cert++) {
			CertificateEntry certStore = new CertificateEntry();
			certStore.certificate = (CertificateChoice) signedData.certificates.get(cert);
			certStore.alias = getSubject(certStore.certificate);
			this.entries.add(certStore);
		}
	}

	/**
	 * Find the specified certificate by alias
	 *
	 * @param alias  alias to retrieve specified certificate
	 * @param instId the signing authority's key identifier
	 * @return CertificateInfo represent for the certificate
	 */
	@Override
	public CertificateInfo findCertificate(String alias, byte[] instId) {
		// alias must not be null. "*" selects the last entry. An exact subject match, raw or
		// normalized, replaces any earlier choice. A substring match counts only while nothing has
		// been chosen yet. An entry whose encoding equals instId is chosen, but a later entry
		// matching by alias still replaces it.
		CertificateEntry cert = null;
		for (int i = 0; i < this.entries.size(); i++) {
			CertificateEntry cs = (CertificateEntry) this.entries.get(i);
			String subject = getSubject(cs.certificate);

			if (alias.equals("*")) {
				cert = cs;
			} else if (StringUtils.equalsText(subject, alias) ||
					StringUtils.equalsText(CertificateUtil.normalizeName(subject), CertificateUtil.normalizeName(alias))) {
				cert = cs;
			} else if (cert == null &&
					(subject.toLowerCase().indexOf(alias.toLowerCase()) > -1 ||
							CertificateUtil.normalizeName(subject).toLowerCase().indexOf(CertificateUtil.normalizeName(alias.toLowerCase())) > -1)) {
				// if we haven't found an exact match then accept a substring match
				cert = cs;
			}

			if (StringUtils.bytesEqual(instId, getEncoded(cs.certificate))) {
				cert = cs;
			}
		}

		CertificateInfo retCert = new CertificateInfo();

		// A match also sets this.subject and this.encodedCertificate as side effects. No match
		// raises 272.
		if (cert != null) {

			this.subject = getSubject(cert.certificate);
			byte[] certData = getEncoded(cert.certificate);
			retCert.setEncoded(certData);
			retCert.setSerialNumber(getSerialNumber(cert.certificate));
			retCert.setVersion(getVersion(cert.certificate));
			retCert.setPublicKey(getPublicKey(cert.certificate));
			retCert.setIssuer(getIssuer(cert.certificate));
			retCert.setFriendlyName(cert.alias);
			retCert.setEffectiveDate(getEffectiveDate(cert.certificate));
			retCert.setKeyUsage(getKeyUsage(cert.certificate));
			retCert.setExpirationDate(getExpirationDate(cert.certificate));
			retCert.setSignatureAlgorithm(getSignatureAlgorithm(cert.certificate));
			retCert.setSubject(this.subject);
			// All three thumbprints are computed over the encoded certificate bytes.
			retCert.setThumbprintMD5(CertificateUtil.hash("MD5", certData));
			retCert.setThumbprintSHA1(CertificateUtil.hash("SHA1", certData));
			retCert.setThumbprintSHA256(CertificateUtil.hash("SHA256", certData));
			retCert.setExtendedKeyUsage(getExtendedKeyUsage(cert.certificate));
			retCert.setPrivateKey(cert.privateKey);

			this.encodedCertificate = retCert.encode();

		} else {
			throw new WriteException(272, "Cannot find specified certificate.");
		}

		return retCert;
	}

	/**
	 * create an ContentInfoDecoder
	 *
	 * @return the content info
	 */
	public static ContentInfoDecoder createEmpty() {
		// Builds a signed-data ContentInfo (1.2.840.113549.1.7.2). Its encapsulated data type
		// (…7.1) and its content are both marked absent, so it holds only certificates.
		ContentInfoDecoder contentInfo = new ContentInfoDecoder();
		contentInfo.content = new SizedField();
		SignedData signedData = new SignedData();
		contentInfo.content.next = signedData;
		signedData.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";
		signedData.encapContentInfo.contentType.setPresent(false);
		signedData.encapContentInfo.content.setPresent(false);
		contentInfo.contentType.oid = "1.2.840.113549.1.7.2";
		return contentInfo;
	}

	/**
	 * append a certificate to content info
	 *
	 * @param contentInfo  which represent the structure of the data
	 * @param certificate: the certificate in bytes array
	 */
	public static void appendCertificate(ContentInfoDecoder contentInfo, byte[] certificate) {
		// The wrapper and SignedData are created lazily, with the same defaults as createEmpty.
		// The outer content type is left as it is. An existing next of another type fails the
		// cast.
		if (contentInfo.content == null) {
			contentInfo.content = new SizedField();
		}
		SignedData signedData = (SignedData) contentInfo.content.next;
		if (signedData == null) {
			signedData = new SignedData();
			contentInfo.content.next = signedData;
			signedData.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";
			signedData.encapContentInfo.contentType.setPresent(false);
			signedData.encapContentInfo.content.setPresent(false);
		}
		CertificateChoice cc = new CertificateChoice();
		EncodedCertificate cer = new EncodedCertificate();
		cer.decode(certificate);
		cc.certificate = cer;
		signedData.certificates.add(cc);
	}

	/**
	 * get the best certificate in store
	 *
	 * @return the data of best certificate
	 */
	public byte[] getBestCertificate() {
		// An empty store returns null.
		if (this.entries.size() == 0)
			return null;

		try {
			String[] issuers = new String[this.entries.size()];
			String[] subjects = new String[this.entries.size()];
			for (int i = 0; i < this.entries.size(); i++) {
				issuers[i] = getIssuer(((CertificateEntry) this.entries.get(i)).certificate);
				subjects[i] = getSubject(((CertificateEntry) this.entries.get(i)).certificate);
			}

			// Returns the first entry that another entry issued and that issues none itself, which
			// is the end of a chain. A lone or self-signed certificate never qualifies, since j ==
			// i is skipped. Names are compared with exact String equality. Any exception yields
			// null.
			for (int i = 0; i < this.entries.size(); i++) {
				boolean issuedByOther = false;
				boolean issuesOther = false;
				for (int j = 0; j < this.entries.size(); j++) {
					if (j == i)
						continue;

					if (!issuedByOther && issuers[i].equals(subjects[j])) {
						issuedByOther = true;
					}
					if (!issuesOther && subjects[i].equals(issuers[j])) {
						issuesOther = true;
					}
				}

				if (issuedByOther && !issuesOther) {
					// a certificate issued by another one in the store that issues none itself
					return getEncoded(((CertificateEntry) this.entries.get(i)).certificate);
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}
}
