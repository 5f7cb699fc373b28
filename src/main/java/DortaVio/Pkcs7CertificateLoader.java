/*
 * Loads X509 certificates from PKCS7 content, given either as bytes or, in mode 11, as a file
 * path, and answers lookups over them. loadData strips a "-----BEGIN PKCS7-----" envelope or a
 * "PKCS #7 SIGNED DATA" text block down to binary. parseCertificates then decodes the ContentInfo,
 * appends each SignedData certificate to the inherited certificates list with its subject as
 * alias, and has sortChain reorder that list by issuer links. findCertificate picks one entry,
 * fills a CertificateInfo and records it as the current subject and certificate. The static
 * helpers build or extend a SignedData ContentInfo for output.
 */
package DortaVio;

import java.io.File;
import java.util.Vector;

/**
 * A collection of X509 certificates that can be loaded from PKCS7 file.
 * 
 */

public class Pkcs7CertificateLoader extends CertificateStore implements CertificateProvider {
    /**
     * Creates an instance of the <code>Pkcs7CertificateLoader</code> class.
     */
    protected Pkcs7CertificateLoader() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData(int nMode, byte[] bContent, String sPassword) {
        // Mode 11: the content holds a file path.
        if (nMode == 11) {
            // In mode 11 the bytes hold a path. A missing file fails with code 303 before any
            // read, and any read error becomes code 305; both messages show only the file's name,
            // not its full path.
            String sFile = StringUtils.bytesToString(bContent);
            File xFile = new File(sFile);
            if (!xFile.exists())
                throw new CipherException(303, "Could not open file (" + xFile.getName() + ").");

            try {
                bContent = CertUtils.readFile(sFile);
            } catch (Exception err) {
                throw new CipherException(305, "Could not read file (" + xFile.getName() + ").");
            }
        }

        byte[] bTemp = StringUtils.stringToBytes("-----BEGIN PKCS7-----");
        byte[] bFooter = StringUtils.stringToBytes("-----END PKCS7-----");
        // This branch is taken only when the header starts at offset 0. Content with anything
        // before the header falls through to the text check below.
        if (ByteArrays.regionEquals(bTemp, 0, bContent, 0, bTemp.length)) {
            // PEM
            int nPos = bTemp.length;
            // Skips the line breaks after the header, so nPos lands on the first base64 byte.
            while (nPos < bContent.length && (bContent[nPos] == '\r' || bContent[nPos] == '\n'))
                nPos++;

            int nPos2 = ByteArrays.indexOf(bContent, bFooter);
            if (nPos2 < 0)
                throw new CipherException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
            // nPos2 steps back from the footer past trailing CR/LF to the last base64 byte.
            // Example: a 21-byte header, "\n", four base64 characters, "\n", then the footer at 27
            // gives nPos 22 and nPos2 25, so 25 - 22 + 1 = 4 bytes are decoded.
            --nPos2;
            while (nPos2 >= 0 && (bContent[nPos2] == '\r' || bContent[nPos2] == '\n'))
                --nPos2;

            bContent = StringUtils.decodeBase64(StringUtils.copyRange(bContent, nPos, nPos2 - nPos + 1));
        } else if (StringUtils.isPemText(bContent)) {
            // Text file
            String sContent = StringUtils.bytesToString(bContent);
            // In text input the header may appear anywhere, and the footer is searched only after
            // it. If either marker is missing, bContent is passed on unchanged.
            String sID = "-----BEGIN PKCS #7 SIGNED DATA-----";
            int nPos = sContent.indexOf(sID);
            if (nPos >= 0) {
                int nPos2 = sContent.indexOf("-----END PKCS #7 SIGNED DATA-----", nPos);
                if (nPos2 > nPos) {
                    sContent = sContent.substring(nPos + sID.length(), nPos2);
                    // Strips CR, LF, tab and space so that only the encoded characters are passed
                    // to decodeToBytes.
                    sContent = sContent.replace("\r", "");
                    sContent = sContent.replace("\n", "");
                    sContent = sContent.replace("\t", "");
                    sContent = sContent.replace(" ", "");
                    // If decoding throws, the exception is dropped and bContent keeps the original
                    // text bytes for parseCertificates.
                    try {
                        bContent = StringUtils.decodeToBytes(sContent);
                    } catch (Exception err) {
                    }
                }
            }
        }

        // Parse the ContentInfo structure.
        parseCertificates(bContent);
    }

    /**
     * Certificates are appended to the list that already exists rather than replacing it, so a
     * second load adds to the first, and the whole list is re-sorted.
     */
    private void parseCertificates(byte[] bContent) {
        ContentInfo xInfo = new ContentInfo();
        xInfo.decode(bContent);

        // Any content type other than SignedData is rejected with code 271.
        if (!(xInfo.content.value instanceof SignedData))
            throw new CipherException(271, "Blob is not a correct PKCS7 structure.");

        SignedData xData = (SignedData) xInfo.content.value;
        for (int i = 0; i < xData.certificates.size(); ++i) {
            CertificateEntry ce = new CertificateEntry();
            ce.certificate = (CertificateStructure) xData.certificates.get(i);
            ce.alias = getSubject(ce.certificate);
            certificates.add(ce);
        }

        // Sorting runs over the whole list, including entries from earlier loads.
        sortChain(certificates);
    }

    /**
     * Takes the first entry as a seed. It prepends issuers while they can be found, then appends
     * entries issued by the new head. Example: [B, A, C] where C issued A and A issued B gives [C,
     * A, B], root first. The list is then rebuilt from res alone, so any entry linked to neither
     * walk is not kept.
     */
    private void sortChain(Vector list) {
        if (list.size() <= 1)
            return;

        Vector<CertificateEntry> res = new Vector<CertificateEntry>();
        CertificateEntry xNext = (CertificateEntry) list.get(0);
        list.removeElementAt(0);
        res.add(xNext);

        while ((xNext = findNeighbor(xNext, list, true)) != null)
            res.insertElementAt(xNext, 0);

        xNext = res.get(0);
        while ((xNext = findNeighbor(xNext, list, false)) != null)
            res.add(xNext);

        list.clear();
        for (int i = 0; i < res.size(); i++)
            list.add(res.get(i));
    }

    /**
     * With bIssuer true this returns the first remaining entry whose subject equals item's issuer;
     * with false, the first whose issuer equals item's subject. Subjects are compared as exact,
     * case-sensitive strings. Each match is removed from the list, so no entry is used twice and
     * the sortChain loops end even for self-signed certificates.
     */
    private CertificateEntry findNeighbor(CertificateEntry item, Vector list, boolean bIssuer) {
        String sDN = getSubject(item.certificate);
        String sIssuer = getIssuer(item.certificate);
        CertificateEntry xNext;
        if (bIssuer) {
            for (int i = 0; i < list.size(); ++i) {
                xNext = (CertificateEntry) list.get(i);
                if (sIssuer.equals(getSubject(xNext.certificate))) {
                    list.removeElementAt(i);
                    return xNext;
                }
            }
        } else {
            for (int i = 0; i < list.size(); ++i) {
                xNext = (CertificateEntry) list.get(i);
                if (sDN.equals(getIssuer(xNext.certificate))) {
                    list.removeElementAt(i);
                    return xNext;
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CertificateInfo findCertificate(String sIdentifier, byte[] bIssuer) {
        // Every entry is examined and later matches can override earlier ones. "*" selects each
        // entry in turn, so the last one wins. An exact subject match (case-insensitive, raw or
        // normalized) overrides any earlier match. A partial substring match is taken only while
        // nothing has matched yet. Example: for "CN=Leaf", the subject "CN=Leaf Two" matches
        // partially, then a later "CN=Leaf" replaces it.
        CertificateEntry match = null;
        String sDN;
        for (int i = 0; i < certificates.size(); i++) {
            CertificateEntry ce = (CertificateEntry) certificates.get(i);
            sDN = getSubject(ce.certificate);

            if (sIdentifier.equals("*"))
                match = ce;
            else if (StringUtils.equalsIgnoreCase(sDN, sIdentifier) ||
                    StringUtils.equalsIgnoreCase(CertUtils.normalizeDN(sDN), CertUtils.normalizeDN(sIdentifier))) {
                // Exact subject match.
                match = ce;
            } else if (match == null &&
                    (sDN.toLowerCase().indexOf(sIdentifier.toLowerCase()) > -1 ||
                            CertUtils.normalizeDN(sDN).toLowerCase().indexOf(CertUtils.normalizeDN(sIdentifier.toLowerCase())) > -1)) {
                // Partial subject match, case-insensitive.
                match = ce;
            }

            // bIssuer is compared with the whole encoded certificate, and a hit overrides any
            // name-based choice for this entry.
            if (StringUtils.bytesEqual(bIssuer, getEncoded(ce.certificate))) {
                // Encoded certificate matched.
                match = ce;
            }
        }

        CertificateInfo xSpec = new CertificateInfo();
        // All thumbprints are digests of the same encoded bytes bID, and the choice is also stored
        // in the inherited current fields.
        if (match != null) {
            currentSubject = getSubject(match.certificate);
            byte[] bID = getEncoded(match.certificate);
            xSpec.setEncoded(bID);
            xSpec.setSerialNumber(getSerialNumber(match.certificate));
            xSpec.setSignatureAlgorithm(getSignatureAlgorithm(match.certificate));
            xSpec.setValidFrom(getValidFrom(match.certificate));
            xSpec.setIssuer(getIssuer(match.certificate));
            xSpec.setValidTo(getValidTo(match.certificate));
            xSpec.setAlias(match.alias);
            xSpec.setPublicKeyAlgorithm(getPublicKeyAlgorithm(match.certificate));
            xSpec.setPublicKey(getPublicKey(match.certificate));
            xSpec.setPublicKeyLength(getPublicKeyLength(match.certificate));
            xSpec.setVersion(getVersion(match.certificate));
            xSpec.setSubject(currentSubject);
            xSpec.setKeyUsage(getKeyUsage(match.certificate));
            xSpec.setThumbprintMD5(CertUtils.digestHex("MD5", bID));
            xSpec.setThumbprintSHA1(CertUtils.digestHex("SHA1", bID));
            xSpec.setThumbprintSHA256(CertUtils.digestHex("SHA256", bID));
            xSpec.setExtensions(getExtensions(match.certificate));
            xSpec.setPrivateKey(match.privateKey);
            currentCertificate = xSpec.getCertificate();
        } else {
            // When no entry matched, the method fails with code 272 instead of returning an empty
            // CertificateInfo.
            throw new CipherException(272, "Cannot find specified certificate.");
        }

        return xSpec;
    }

    /**
     * Uses the standard PKCS7 identifiers: signedData for the outer type and data for the
     * encapsulated type, with the encapsulated type and content marked not present.
     */
    public static ContentInfo createSignedData() {
        ContentInfo res = new ContentInfo();
        res.content = new ContentHolder();
        SignedData xData = new SignedData();
        res.content.value = xData;
        xData.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
        xData.encapsulatedContent.contentType.setPresent(false);
        xData.encapsulatedContent.content.setPresent(false);
        res.contentType.oid = "1.2.840.113549.1.7.2";
        return res;
    }

    /**
     * Creates the holder and SignedData when they are missing, set up as in createSignedData, but
     * it leaves the outer contentType as found. The certificate bytes are wrapped as RawContent
     * without being parsed.
     */
    public static void addCertificate(ContentInfo xInfo, byte[] certBlob) {
        if (xInfo.content == null)
            xInfo.content = new ContentHolder();

        SignedData xData = (SignedData) xInfo.content.value;
        if (xData == null) {
            xData = new SignedData();
            xInfo.content.value = xData;
            xData.encapsulatedContent.contentType.oid = "1.2.840.113549.1.7.1";
            xData.encapsulatedContent.contentType.setPresent(false);
            xData.encapsulatedContent.content.setPresent(false);
        }

        CertificateStructure xCert = new CertificateStructure();
        RawContent xContent = new RawContent();
        xContent.setBytes(certBlob);
        xCert.content = xContent;
        xData.certificates.add(xCert);
    }
}
