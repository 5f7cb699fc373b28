package DortaVio;

import java.util.Vector;

class Pkcs7CertificateChain 
{
    public Vector certificates;
    public byte[] encoded;
    public SerializedPayload signerCert;

    public Pkcs7CertificateChain() {
        certificates = new Vector();
        encoded = Constants.EMPTY_BYTES;
        signerCert = null;
    }

    public void load(byte[] cms) {
        Asn1Decoder dec = new Asn1Decoder();
        dec.decode(cms);

        if (!(dec.root.value instanceof Pkcs7SignedData)) {
            throw new CipherStateException(271, "Blob is not a correct PKCS7 structure.");
        }

        Pkcs7SignedData signedData = (Pkcs7SignedData)dec.root.value;

        for (int i = 0; i < signedData.certificates.size(); i++) {
            certificates.add(signedData.certificates.get(i));
        }

        orderChain(certificates);

        encoded = cms;
        signerCert = certificates.size() == 0 ? null : new SerializedPayload((X509Cert)certificates.get(0));
    }

    // Reorders the certificates so that issuers come before the certificates they signed.
    private void orderChain(Vector certChain) {
        int i;
        if (certChain.size() <= 1) {
            return;
        }

        Vector chain = new Vector();
        X509Cert first = (X509Cert)certChain.get(0);

        certChain.removeElementAt(0);
        chain.add(first);

        while (true) {
            X509Cert next = findNextCertificate(first, certChain, true);
            if (next == null) {
                break;
            }

            first = next;
            chain.insertElementAt(first, 0);
        }

        first = (X509Cert)chain.get(0);
        X509Cert next = null;

        while (true) {
            next = findNextCertificate(first, certChain, false);
            if (next == null) {
                break;
            }

            first = next;
            chain.add(first);
        }

        certChain.clear();

        for (i = 0; i < chain.size(); i++) {
            certChain.add(chain.get(i));
        }
    }

    private X509Cert findNextCertificate(X509Cert current, Vector certChain, boolean findIssuer) {
        X509Cert next = null;

        String subject = NameFormatter.toText(current.content.tbsCertificate.subject.encoded);
        String issuer = NameFormatter.toText(current.content.tbsCertificate.issuer.encoded);

        if (findIssuer) {
            for (int i = 0; i < certChain.size(); i++) {
                next = (X509Cert)certChain.get(i);

                String next_subject = NameFormatter.toText(next.content.tbsCertificate.subject.encoded);
                if (issuer.equals(next_subject)) {
                    certChain.removeElementAt(i);
                    return next;
                }
            }
        }
        else {
            for (int k = 0; k < certChain.size(); k++) {
                next = (X509Cert)certChain.get(k);

                String next_issuer = NameFormatter.toText(next.content.tbsCertificate.issuer.encoded);
                if (subject.equals(next_issuer)) {
                    certChain.removeElementAt(k);
                    return next;
                }
            }
        }

        return null;
    }
}
