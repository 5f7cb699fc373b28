/*
 * Parses a DER-encoded certificate-like structure into public fields. It decodes the outer
 * sequence and walks its first element, the signed block, with a running index, spotting optional
 * elements by their tag. The signature comes from the third top-level element. A second group of
 * fields, filled through setters, holds details of a certificate from a store, and getCertificate
 * rebuilds a Java X509Certificate from the encoded bytes. parse and the setters write some of the
 * same fields (version, issuer, subject), so the last writer wins.
 */
package DortaVio;

import java.util.Vector;

class CertificateInfo {

		public int version;
		public String keyAlgorithm;
		public String subject;
		public String issuer;
		public String validity;
		/**
		 * keys and names are filled in step by parse, so entry i of each comes from the same rekey
		 * entry.
		 */
		public Vector keys =  new Vector();
		public Vector names = new Vector();
		public byte[] signature;
		public byte[] tbsData;

		public void parse(byte[] encoding) throws CryptoException2 {

			DerNode objs = new DerNode(encoding);

			objs.decode();
			//get tbs block
			// parse tbs info
			DerNode tbse = objs.get(0);

			// The raw bytes of the signed block are kept as well, so the exact bytes covered by
			// the signature remain available.
			tbsData = tbse.getEncoded();

			// index advances only when an element is consumed, so each optional element that is
			// present shifts the positions of all later ones.
			int index = 0;
			// get version
			if (tbse.get(index).getTag() == 2) {
				// Tag 2 is the DER INTEGER tag; when it is absent, version keeps its current value
				// (0 on a new object) and index stays put.
				version = tbse.get(index++).getInt(0);
			}

			AlgorithmInfo ai = new AlgorithmInfo();
			ai.decode(tbse.get(index++).getEncoded(), 0);

			this.keyAlgorithm = ai.algorithm.name;

			NameSequence iss = new NameSequence();
			iss.decode(tbse.get(index++).getEncoded());
			// The issuer is decoded as a name sequence and formatted into text, while the subject
			// below is read as a single text value.
			this.issuer = NameFormatter.format(NameFormatter.toEntries(iss));

			DerText subj = new DerText();
			subj.decode(tbse.get(index++).getEncoded());

			this.subject = subj.getText();

			// Tag 23 is DER UTCTime; when it is missing, validity stays unset and the next element
			// is tested at the same index.
			if (tbse.get(index).getTag() == 23) {
				DerText vald = new DerText();
				vald.decode(tbse.get(index++).getEncoded());
				validity = vald.getText();
			}

			// Tag 48 is a DER SEQUENCE. Each entry holds key bytes first and an encoded text name
			// second; a third element, if present, is read but not kept.
			if (tbse.get(index).getTag() == 48)  {

				DerNode rekeySet =  tbse.get(index++);

				for (int i=0; i < rekeySet.size(); i++) {
					DerNode rekeyInfo = rekeySet.get(i);

					byte[] key = rekeyInfo.get(0).getBytes(0);
					keys.add(key);

					DerText tval = new DerText(Asn1Util.decodeValue(rekeyInfo.get(1).getBytes(0)));
					names.add(tval.getText());

					if (rekeyInfo.size() > 2) {
						rekeyInfo.get(2).getBytes(0);
					}
				}

			}

			// Tag 160 is the context-specific constructed tag [0]; its content is read and
			// discarded so that index moves past it.
			if (tbse.get(index).getTag() == 160)  {
				tbse.get(index++).getBytes(0);
			}

			objs.get(1).getBytes(0);
			// The second top-level element is read but not stored; the signature is the bit string
			// of the third.
			signature = objs.get(2).getBitString();
		}

		// Details of a certificate found in a certificate store.
		public byte[] encoded;
		public String serialNumber = "";
		public String signatureAlgorithm = "";
		public String validFrom = "";
		public String validTo = "";
		public String alias = "";
		public String publicKeyAlgorithm = "";
		public String publicKey = "";
		public int publicKeyLength;
		public int keyUsage;
		public String thumbprintMD5 = "";
		public String thumbprintSHA1 = "";
		public String thumbprintSHA256 = "";
		public String extensions = "";
		public java.security.PrivateKey privateKey;

		public void setEncoded(byte[] encoded) { this.encoded = encoded; }
		public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
		public void setSignatureAlgorithm(String signatureAlgorithm) { this.signatureAlgorithm = signatureAlgorithm; }
		public void setValidFrom(String validFrom) { this.validFrom = validFrom; }
		public void setValidTo(String validTo) { this.validTo = validTo; }
		public void setIssuer(String issuer) { this.issuer = issuer; }
		public void setSubject(String subject) { this.subject = subject; }
		public void setVersion(int version) { this.version = version; }
		public void setAlias(String alias) { this.alias = alias; }
		public void setPublicKeyAlgorithm(String publicKeyAlgorithm) { this.publicKeyAlgorithm = publicKeyAlgorithm; }
		public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
		public void setPublicKeyLength(int publicKeyLength) { this.publicKeyLength = publicKeyLength; }
		public void setKeyUsage(int keyUsage) { this.keyUsage = keyUsage; }
		public void setThumbprintMD5(String thumbprint) { this.thumbprintMD5 = thumbprint; }
		public void setThumbprintSHA1(String thumbprint) { this.thumbprintSHA1 = thumbprint; }
		public void setThumbprintSHA256(String thumbprint) { this.thumbprintSHA256 = thumbprint; }
		public void setExtensions(String extensions) { this.extensions = extensions; }
		public void setPrivateKey(java.security.PrivateKey privateKey) { this.privateKey = privateKey; }

		/** The certificate of the encoded details. */
		public java.security.cert.X509Certificate getCertificate() {
			try {
				// This parses the bytes set by setEncoded, not those given to parse, so setEncoded
				// must be called first. A CertificateException is rethrown as CipherException code
				// 271, with the parser's message appended.
				return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
						.generateCertificate(new java.io.ByteArrayInputStream(encoded));
			} catch (java.security.cert.CertificateException e) {
				throw new CipherException(271, "Invalid certificate: " + e.getMessage());
			}
		}

}
