/*
 * Holds certificate identity fields and computes MD5, SHA1 and SHA256 thumbprints of the
 * certificate's encoded form on first request, caching each one as a string.
 */
package DortaVio;

class CertificateThumbprints {

    String alias = "";

    String serialNumber = "";

    String md5Cache = "";

    String sha1Cache = "";

    String sha256Cache = "";

    CertificateHolder certificate = null;

    boolean loaded = false;

    public CertificateThumbprints() {
    }

    public String getMd5() {
        // An empty cache means not yet computed. With no certificate, the empty string is returned
        // and nothing is cached. A cache that is already filled is not refreshed if certificate
        // changes later.
        if (md5Cache.length() == 0 && this.certificate != null) {
            this.md5Cache = ThumbprintFormatter.format("MD5", this.certificate.getEncoded());
        }
        return md5Cache;
    }

    public String getSha1() {
        if (this.sha1Cache.length() == 0 && this.certificate != null) {
            this.sha1Cache = ThumbprintFormatter.format("SHA1", this.certificate.getEncoded());
        }
        return sha1Cache;
    }

    public String getSha256() {
        if (this.sha256Cache.length() == 0 && this.certificate != null) {
            this.sha256Cache = ThumbprintFormatter.format("SHA256", this.certificate.getEncoded());
        }
        return sha256Cache;
    }
}
