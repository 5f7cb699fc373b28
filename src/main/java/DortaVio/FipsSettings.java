package DortaVio;

/**
 * The FIPS settings of the process ("UseFIPSCompliantAPI=true"): once set, the cryptography of the
 * connections keeps to the FIPS approved algorithms.
 */
public class FipsSettings {
	private static volatile boolean fipsCompliant = false;

	/** Applies settings of the form "Name=Value;Name=Value". */
	public void apply(String settings) {
		if (settings == null) {
			return;
		}
		for (String part : settings.split(";")) {
			int eq = part.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = part.substring(0, eq).trim();
			String value = part.substring(eq + 1).trim();
			if ("UseFIPSCompliantAPI".equalsIgnoreCase(name)) {
				fipsCompliant = "true".equalsIgnoreCase(value);
			}
		}
	}

	/** True when the FIPS approved algorithms only may be used. */
	public static boolean isFipsCompliant() {
		return fipsCompliant;
	}
}
