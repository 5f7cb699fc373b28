package DortaVio;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

/**
 * Licence checks of the driver: the node id of this machine, the licence file that the installer writes,
 * runtime keys (RTK) and OEM keys. A licence, runtime key or OEM key is valid only when its signature
 * verifies against the vendor's public key below and it names this product, this machine (licence file)
 * and a date that has not passed.
 */
public final class LicenseManager {
	/** The product id that the driver passes to {@link #checkRuntimeKey}. */
	public static final int PRODUCT_ID = 15;
	/** The file name of the installed licence, beside the driver's jar. */
	public static final String LICENSE_FILE_NAME = "cdata.jdbc.cosmosdb.lic";
	/** The system property that points at another licence file. */
	public static final String LICENSE_FILE_PROPERTY = "cdata.jdbc.cosmosdb.licenseFile";

	private static final String VENDOR_PUBLIC_KEY =
		"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnWdn7MNB/NBLl5nVFYpeC2IQvvOPhMZpH1Un0rRJb4AABUPa1Rxhz//bvKR/CFFnYS4ixhAz0rGnuhVZR0Bo7SH7g+LpmxFHKpj2APUzg+9zv71y/tVM8vSylRiXEnq6A0yTPmClk1pHbQrCyoWS6tgRarhEm03GjB3MmJnymRTcf7fOOkL/Wl+8SXxHvNGY6tzSAcLUgZfnJGbOQM8YnTZ47vppyhVVzmjE5oAc7RpfY/PLldDswQvoSNm3aCCG8PDfhU2TsDuv+Xk8askEg+aJOOQOm6pzJwzCu5Y/9r6oDn1q+QbOPcs0E9E5bv7Hyz0Nmz7ZXUUo4gHeZHx9rwIDAQAB";
	private static final String[] SIGNED_FIELDS = {"Product", "ProductId", "NodeId", "Type", "SerialKey", "Expires"};

	private static TelemetryClient telemetry;

	private LicenseManager() {}

	/** Returns the host name of this machine. */
	public static String LIC_GETHOSTNAME() throws Exception {
		return InetAddress.getLocalHost().getHostName();
	}

	/** Returns the node id of this machine, or of the given host name. */
	public static String LIC_GETNODEID() {
		String host = "00000000";
		try {
			host = LIC_GETHOSTNAME();
		} catch (Exception ex) {
			// the node id is then made from the default host name.
		}
		return LIC_GETNODEID(host);
	}

	public static String LIC_GETNODEID(String hostname) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] h = md.digest(("CosmosDB:" + hostname.toUpperCase()).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
			for (int i = 0; i < 12; i++) {
				sb.append(alphabet.charAt((h[i] & 0xff) % alphabet.length()));
			}
			return sb.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
	}

	/**
	 * Checks that a valid runtime key or an installed licence allows this product on this machine.
	 *
	 * @param productId the product id.
	 * @param caller the class that asks.
	 * @param rtk the runtime key, or null.
	 * @param code receives 1 when a runtime key (valid on any machine) allowed it, 0 for the installed licence.
	 * @throws Exception when neither is valid.
	 */
	public static void checkRuntimeKey(int productId, Class<?> caller, String rtk, int[] code) throws Exception {
		if (code != null && code.length > 0) code[0] = -1;
		String reason = null;
		if (rtk != null && rtk.length() > 0) {
			reason = validate(decodeKey(rtk), productId, false);
			if (reason == null) {
				if (code != null && code.length > 0) code[0] = 1;
				return;
			}
			throw new Exception("The runtime key (RTK) is not valid: " + reason);
		}
		Properties lic = readLicenseFile();
		reason = lic == null ? "no license is installed at " + getLicenseFile().getPath() : validate(lic, productId, true);
		if (reason != null) {
			throw new Exception("Could not find a valid license for the Cosmos DB JDBC driver on node "
				+ LIC_GETNODEID() + " (" + reason + "). Install one with: java -jar cdata.jdbc.cosmosdb.jar --license");
		}
		if (code != null && code.length > 0) code[0] = 0;
	}

	/** Returns whether the OEM key is a valid key for this product. */
	public static boolean checkOEMStack(String oemKey) {
		try {
			return validate(decodeKey(oemKey), PRODUCT_ID, false) == null;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Describes the installed licence, or why there is none. */
	public static String getLicenseDesc() {
		Properties lic = readLicenseFile();
		if (lic == null) return "No license installed.";
		String reason = validate(lic, PRODUCT_ID, true);
		if (reason != null) return "Invalid license: " + reason;
		return lic.getProperty("Type") + " license, serial key " + lic.getProperty("SerialKey")
			+ ", node " + lic.getProperty("NodeId") + ", expires " + lic.getProperty("Expires");
	}

	/**
	 * Returns the serial key of the valid installed licence.
	 *
	 * @param trial receives whether it is a trial licence, when not null.
	 * @param expired receives whether it has expired, when not null.
	 * @param daysLeft receives the days until it expires, when not null.
	 * @throws Exception when no valid licence is installed.
	 */
	public static String resolveMachineKey(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
		Properties lic = readLicenseFile();
		if (lic == null) throw new Exception("No license installed.");
		String reason = validate(lic, PRODUCT_ID, true);
		long days = daysLeft(lic);
		if (trial != null) trial[0] = "TRIAL".equalsIgnoreCase(lic.getProperty("Type"));
		if (expired != null) expired[0] = days < 0;
		if (daysLeft != null) daysLeft[0] = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, days));
		if (reason != null) throw new Exception("Invalid license: " + reason);
		return lic.getProperty("SerialKey");
	}

	/** Returns the serial key of the valid installed licence, or an empty string. */
	public static String GetMachineKey() {
		try {
			return resolveMachineKey(null, null, null);
		} catch (Exception ex) {
			return "";
		}
	}

	/** Returns the licence type (TRIAL, STANDARD...) of the valid installed licence with the given serial key. */
	public static String LIC_TYPE_OF_LICENSE(String serialKey) {
		Properties lic = readLicenseFile();
		if (lic == null || validate(lic, PRODUCT_ID, true) != null || !lic.getProperty("SerialKey", "").equals(serialKey)) {
			return "";
		}
		return lic.getProperty("Type", "");
	}

	/** Returns the usage reporter of this driver, made once. */
	public static synchronized TelemetryClient getTelemetryInstance() {
		if (telemetry == null) {
			telemetry = new TelemetryReporter(LIC_GETNODEID(), GetMachineKey(), false, false, 7662, "EHF");
		}
		return telemetry;
	}

	/** Returns the licence file: the system property's, else the file beside the driver's jar. */
	public static File getLicenseFile() {
		String path = System.getProperty(LICENSE_FILE_PROPERTY);
		if (path != null && path.length() > 0) return new File(path);
		File dir = new File(".");
		try {
			File codeSource = new File(LicenseManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			dir = codeSource.isDirectory() ? codeSource : codeSource.getParentFile();
		} catch (Exception ex) {
			// the working directory then holds the licence.
		}
		return new File(dir, LICENSE_FILE_NAME);
	}

	/** Reads a licence (signed properties) from its text, as the licence server sends it. */
	public static Properties parseLicense(String text) throws Exception {
		Properties p = new Properties();
		p.load(new java.io.StringReader(text));
		return p;
	}

	/** Returns null when the licence verifies for the product (and this machine, when bound), else why not. */
	public static String validate(Properties lic, int productId, boolean nodeBound) {
		if (lic == null) return "it could not be read";
		String sig = lic.getProperty("Signature");
		if (sig == null || !verifySignature(lic, sig)) return "its signature does not verify";
		if (!String.valueOf(productId).equals(lic.getProperty("ProductId"))) return "it is for another product";
		if (nodeBound && !LIC_GETNODEID().equals(lic.getProperty("NodeId"))) return "it is for another machine";
		if (daysLeft(lic) < 0) return "it expired on " + lic.getProperty("Expires");
		return null;
	}

	private static boolean verifySignature(Properties lic, String signature) {
		try {
			StringBuilder data = new StringBuilder();
			for (String f : SIGNED_FIELDS) {
				data.append(f).append('=').append(lic.getProperty(f, "")).append('\n');
			}
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_PUBLIC_KEY)));
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(key);
			s.update(data.toString().getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getDecoder().decode(signature.trim()));
		} catch (Exception ex) {
			return false;
		}
	}

	private static long daysLeft(Properties lic) {
		String expires = lic.getProperty("Expires", "");
		if (expires.length() == 0 || "NEVER".equalsIgnoreCase(expires)) return Long.MAX_VALUE / 2;
		try {
			Date end = new SimpleDateFormat("yyyy-MM-dd").parse(expires);
			return (end.getTime() - System.currentTimeMillis()) / 86400000L;
		} catch (Exception ex) {
			return -1;
		}
	}

	/** A runtime or OEM key: the Base64 of the licence's signed properties. */
	private static Properties decodeKey(String key) throws Exception {
		return parseLicense(new String(Base64.getDecoder().decode(key.trim()), StandardCharsets.UTF_8));
	}

	private static Properties readLicenseFile() {
		File f = getLicenseFile();
		if (!f.isFile()) return null;
		try (InputStream in = new FileInputStream(f)) {
			Properties p = new Properties();
			p.load(in);
			return p;
		} catch (Exception ex) {
			return null;
		}
	}
}
