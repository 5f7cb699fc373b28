/*
 * Decodes a PKCS#7 SignedData blob, copies its certificates, and reorders them into a chain by
 * matching names rendered as text, keeping the raw blob. Ordering starts from the first
 * certificate, puts the issuers found by subject match in front of it, then starts again from the
 * head and appends each remaining certificate whose issuer matches the previous one's subject.
 * Certificates that neither walk reaches are left out. The last certificate after ordering is
 * wrapped as signerCert.
 */
package DortaVio;

import java.util.Vector;

class Pkcs7CertificateChain 
{
    /**
     * load appends without clearing, so a second load adds to the certificates that are already
     * here.
     */
    public Vector certificates;
    public byte[] encoded;
    public SerializedPayload signerCert;

    public Pkcs7CertificateChain() {
        certificates = new Vector();
        encoded = Defaults.EMPTY_BYTES;
        signerCert = null;
    }

    public void load(byte[] cms) {
        ContentInfo dec = new ContentInfo();
        dec.decode(cms);

        // Throws code 271 when the decoded content is anything other than SignedData.
        if (!(dec.content.value instanceof SignedData)) {
            throw new CipherStateException(271, "Blob is not a correct PKCS7 structure.");
        }

        SignedData signedData = (SignedData)dec.content.value;

        for (int i = 0; i < signedData.certificates.size(); i++) {
            certificates.add(signedData.certificates.get(i));
        }

        orderChain(certificates);

        encoded = cms;
        // Null when the blob contains no certificates.
        signerCert = certificates.size() == 0 ? null : new SerializedPayload((CertificateStructure)certificates.get(certificates.size() - 1));
    }

    // Reorders the certificates so that issuers come before the certificates they signed.
    private void orderChain(Vector certChain) {
        int i;
        // Zero or one certificate is already in order.
        if (certChain.size() <= 1) {
            return;
        }

        Vector chain = new Vector();
        CertificateStructure first = (CertificateStructure)certChain.get(0);

        certChain.removeElementAt(0);
        chain.add(first);

        while (true) {
            // A match is removed from certChain, so each certificate is used at most once and the
            // loop stops, even for a self-signed root.
            CertificateStructure next = findNextCertificate(first, certChain, true);
            if (next == null) {
                break;
            }

            first = next;
            chain.insertElementAt(first, 0);
        }

        // The forward walk starts from the current head, not from the first certificate placed.
        first = (CertificateStructure)chain.get(0);
        CertificateStructure next = null;

        while (true) {
            next = findNextCertificate(first, certChain, false);
            if (next == null) {
                break;
            }

            first = next;
            chain.add(first);
        }

        // The result replaces the contents of the caller's vector in place.
        certChain.clear();

        for (i = 0; i < chain.size(); i++) {
            certChain.add(chain.get(i));
        }
    }

    private CertificateStructure findNextCertificate(CertificateStructure current, Vector certChain, boolean findIssuer) {
        CertificateStructure next = null;

        String subject = NameFormatter.toText(current.subjectName());
        String issuer = NameFormatter.toText(current.issuerName());

        if (findIssuer) {
            for (int i = 0; i < certChain.size(); i++) {
                next = (CertificateStructure)certChain.get(i);

                String next_subject = NameFormatter.toText(next.subjectName());
                // Names are compared as exact strings produced by NameFormatter.
                if (issuer.equals(next_subject)) {
                    certChain.removeElementAt(i);
                    return next;
                }
            }
        }
        else {
            for (int k = 0; k < certChain.size(); k++) {
                next = (CertificateStructure)certChain.get(k);

                String next_issuer = NameFormatter.toText(next.issuerName());
                if (subject.equals(next_issuer)) {
                    certChain.removeElementAt(k);
                    return next;
                }
            }
        }

        return null;
    }
}
