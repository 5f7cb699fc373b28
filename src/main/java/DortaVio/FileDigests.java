/*
 * Holds a file's name and path plus three digests, each computed from the source's data on first
 * request and then cached.
 */
package DortaVio;

class FileDigests
{
	String name = "";
	String path = "";
	String md5 = "";
	String sha1 = "";
	String sha256 = "";
	DigestSource source = null;
	boolean dirty = false;

	// Each digest is computed on first request and cached.
	public String getMd5() {
		// An empty string means the digest is not yet computed. With a null source the getter
		// keeps returning "", and each digest reads source.getData() separately.
		if (md5.length() == 0 && source != null) {
			md5 = Base64Codec3.computeDigest("MD5", source.getData());
		}

		return md5;
	}

	public String getSha1() {
		if (sha1.length() == 0 && source != null) {
			sha1 = Base64Codec3.computeDigest("SHA1", source.getData());
		}

		return sha1;
	}

	public String getSha256() {
		if (sha256.length() == 0 && source != null) {
			sha256 = Base64Codec3.computeDigest("SHA256", source.getData());
		}

		return sha256;
	}
}
