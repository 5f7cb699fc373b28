/*
 * Base class for secure components, holding settings shared by every instance (platform security
 * API use, FIPS mode, Dalvik detection, line-ending byte constants) and per-instance state (a lock
 * object, a flags bitmask, a charset and charset mode). Config properties are read and written
 * through applyConfigProperty, which dispatches on the option name. Errors can be parked with
 * recordError and later raised once by throwPendingErrors, both under the instance lock, while
 * reportError hands a code and message to the onError hook.
 */
package DortaVio;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Locale;

public class SecureProviderBase {
    private static boolean dalvik = false;
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];
    public static final byte[] CR_BYTES = new byte[1];
    public static final byte[] LF_BYTES = new byte[1];
    public static final byte[] CRLF_BYTES = new byte[2];
    public static final byte[] DOUBLE_CRLF_BYTES = new byte[4];
    public static final String LINE_SEPARATOR;
    public static final byte[] LINE_SEPARATOR_BYTES;
    public static final String FILE_SEPARATOR;
    public static boolean platformSecurityApi;
    public static boolean fipsCompliant;
    public boolean enabled = false;
    /**
     * Field initializers run before the constructor body, so this exists when the constructor sets
     * its mode from the locale.
     */
    protected ProviderCharsetSettings config = new ProviderCharsetSettings(false);

    /** The charset and the charset mode of the component (config "charset" and "charsetmode"). */
    protected static class ProviderCharsetSettings {
        private int mode = 0;
        private String charset;

        /** utf8: starts with UTF-8, else with the platform charset. */
        ProviderCharsetSettings(boolean utf8) {
            this.charset = utf8 ? "UTF-8" : java.nio.charset.Charset.defaultCharset().name();
        }

        void setMode(int mode) {
            this.mode = mode;
        }

        int getMode() {
            return this.mode;
        }

        void setCharset(String charset) {
            this.charset = charset;
        }

        String getCharset() {
            return this.charset;
        }
    }
    /**
     * Holds only the first recorded error until it is thrown or cleared.
     */
    protected AsnException pendingError = null;
    protected AsnException pendingSecondaryError = null;
    protected boolean started = false;
    protected Object lock = null;
    protected int flags = 0;

    static {
        platformSecurityApi = true;
        CR_BYTES[0] = 13;
        LF_BYTES[0] = 10;
        CRLF_BYTES[0] = 13;
        CRLF_BYTES[1] = 10;
        DOUBLE_CRLF_BYTES[0] = 13;
        DOUBLE_CRLF_BYTES[1] = 10;
        DOUBLE_CRLF_BYTES[2] = 13;
        DOUBLE_CRLF_BYTES[3] = 10;
        LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
        LINE_SEPARATOR_BYTES = StringUtils.toBytes(LINE_SEPARATOR);
        FILE_SEPARATOR = File.separator;
        // On a Dalvik VM the platform security API is switched off; LINE_SEPARATOR above falls
        // back to CRLF when the property is unset.
        String dalvikName = System.getProperty("java.vm.name");
        if(dalvikName != null && dalvikName.equalsIgnoreCase("Dalvik")) {
            dalvik = true;
            setPlatformSecurityApi(false);
        }

        fipsCompliant = false;
    }

    public static boolean isDalvik() {
        return dalvik;
    }

    /**
     * Static, so it changes the setting for every instance; enabling on Dalvik throws AsnException
     * 702, while disabling is always allowed.
     */
    public static void setPlatformSecurityApi(boolean enable) {
        String message;
        if(enable) {
            message = "The \'UsePlatformSecurityAPI\' functionality is unavailable in current platform.";
            if(isDalvik()) {
                throw new AsnException(702, message);
            }
        }

        platformSecurityApi = enable;
    }

    /**
     * Sets or clears bit 0 only; -2 has every bit but bit 0.
     */
    public void setFlagEnabled(boolean enable) {
        if(enable) {
            this.flags |= 1;
        } else {
            this.flags &= -2;
        }

    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * True when any flag bit is set, or when the platform API is off outside Dalvik; flags 0 with
     * the platform API off gives true on a standard VM and false on Dalvik.
     */
    public boolean isSecurityApiActive() {
        return this.flags != 0 || !platformSecurityApi && !isDalvik();
    }

    /**
     * setLock runs first, so a null lock throws AsnException 202 before the config mode is set.
     */
    protected SecureProviderBase(Object lock) {
        this.setLock(lock);
        this.setConfigInt(this.getLocaleCode());
    }

    /**
     * Passes true to the hook on the first call and false afterwards; started becomes true even
     * when the hook throws.
     */
    public void initialize() {
        try {
            this.onSyncModeChanged(!this.started);
        } finally {
            this.started = true;
        }

    }

    public void onSyncModeChanged(boolean sync) {
    }

    public Object getLock() {
        return this.lock;
    }

    public void setLock(Object lock) {
        if(lock == null) {
            throw new AsnException(202, "Synchronization object cannot be null.");
        }
        this.lock = lock;
    }

    /**
     * Returns 1 only when the default locale equals Locale.JAPAN or Locale.JAPANESE exactly, else
     * 0.
     */
    protected int getLocaleCode() {
        int lc = 0;
        Locale locale = Locale.getDefault();
        if(locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
            lc = 1;
        }
        return lc;
    }

    public void setTolerant(boolean tolerant) throws AsnException {
    }

    public boolean isBusy() {
        return false;
    }

    public void setConfigInt(int lc) {
        this.config.setMode(lc);
    }

    public int getConfigInt() {
        return this.config.getMode();
    }

    public void setConfigString(String config) {
        this.config.setCharset(config);
    }

    public String getConfigString() {
        return this.config.getCharset();
    }

    /**
     * null clears the parked error; otherwise the first error stays and later ones are ignored,
     * with a non-AsnException wrapped.
     */
    public void recordError(Exception e) {
        synchronized(this.lock) {
            if(e == null) {
                this.pendingError = null;
            } else if(this.pendingError == null) {
                this.pendingError = e instanceof AsnException?(AsnException)e:new AsnException(e);
            }

        }
    }

    protected AsnException getPendingError() {
        return this.pendingError;
    }

    /**
     * The primary error is thrown before the secondary one, and each finally clears the error it
     * throws, so each is raised once and at most one per call.
     */
    protected void throwPendingErrors() throws AsnException {
        synchronized(this.lock) {
            if(this.pendingError != null) {
                try {
                    throw this.pendingError;
                } finally {
                    this.pendingError = null;
                }
            } else if(this.pendingSecondaryError != null) {
                try {
                    throw this.pendingSecondaryError;
                } finally {
                    this.pendingSecondaryError = null;
                }
            }
        }
    }

    /**
     * Each branch either answers a query with the current value as a string or applies the value
     * and returns an empty string. UseInternalSecurityAPI and UseManagedSecurityAPI are the
     * inverse of UsePlatformSecurityAPI; unknown names, and MajorVersion when not a query, throw
     * AsnException 202.
     */
    protected String applyConfigProperty(RequestOption opt) throws AsnException {
        if(opt.nameEquals("UsePlatformSecurityAPI")) {
            if(opt.isQuery()) {
                return "" + platformSecurityApi;
            }

            setPlatformSecurityApi(opt.getBooleanValue());
        } else if(!opt.nameEquals("UseInternalSecurityAPI") && !opt.nameEquals("UseManagedSecurityAPI")) {
            if(opt.nameEquals("UseFIPSCompliantAPI")) {
                if(opt.isQuery()) {
                    return "" + fipsCompliant;
                }

                // Enabling requires a registered BCFIPS provider and that the Bouncy Castle
                // registrar, called by reflection, reports approved-only mode; any failure in the
                // try, including the approved-only message thrown there, surfaces as AsnException
                // 702. Disabling skips these checks.
                if(opt.getBooleanValue()) {
                    if(Security.getProvider("BCFIPS") == null) {
                        throw new AsnException("The required FIPS security provider \'BCFIPS\' could not be found.");
                    }

                    try {
                        Class registrar = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar");
                        Method isInApprovedOnlyMode = registrar.getDeclaredMethod("isInApprovedOnlyMode", new Class[0]);
                        if(!((Boolean)isInApprovedOnlyMode.invoke(registrar, new Object[0])).booleanValue()) {
                            throw new AsnException("The FIPS security provider \'BCFIPS\' is not configured to operate in FIPS only mode. The Java system property \'org.bouncycastle.fips.approved_only\' must be set to \'true\' to enforce FIPS approved only mode.");
                        }
                    } catch (Exception e) {
                        throw new AsnException(702, "Verification of FIPS only mode for the \'BCFIPS\' security provider failed: " +
                            e.getMessage());
                    }

                    // Bit 30 of flags marks FIPS mode; being a flag bit, it also makes
                    // isSecurityApiActive return true.
                    this.flags |= 1073741824;
                } else {
                    this.flags &= -1073741825;
                }

                // Stored in a static field, so FIPS mode applies to all instances once the checks
                // pass.
                fipsCompliant = opt.getBooleanValue();
                CryptoProviders.setFipsMode(fipsCompliant);
                return "";
            } else if(opt.nameEquals("CryptoProvider")) {
                if(opt.isQuery()) {
                    return CryptoProviders.current().getName();
                }

                CryptoProviders.setProvider((Object)opt.getRawValue());
                return "";
            } else if(!opt.nameEquals("charset") && !opt.nameEquals("encoding")) {
                if(!opt.nameEquals("charsetmode")) {
                    if(opt.nameEquals("MajorVersion") && opt.isQuery()) {
                        return "20";
                    }

                    throw new AsnException(202, "Unknown config property name \"" + opt.getName() + "\".");
                }

                if(opt.isQuery()) {
                    return getConfigInt() + "";
                }

                setConfigInt(opt.getIntValue());
            } else {
                if(opt.isQuery()) {
                    return getConfigString();
                }

                setConfigString(opt.getStringValue());
            }
        } else {
            if(opt.isQuery()) {
                return "" + !platformSecurityApi;
            }

            setPlatformSecurityApi(!opt.getBooleanValue());
        }

        return "";
    }

    public String getConfigProperty(String config) throws AsnException {
        return this.applyConfigProperty(new RequestOption(config));
    }

    /**
     * A null error reaches onError as code 0 with the message OK.
     */
    public void reportError(AsnException e) {
        int errorCode = 0;
        String errorMessage = "OK";
        if(e != null) {
            errorCode = e.getCode();
            errorMessage = e.getMessage();
        }

        this.onError(errorCode, errorMessage);
    }

    public void onError(int errorCode, String errorMessage) {
    }

    public int getLength(String input) {
        return input.length();
    }

    /**
     * Parses an optional sign and the digits after it, ignoring the rest: for "-42abc" the scan
     * stops at index 3 and "-42" gives -42, while "+7x" gives 7. Null, empty input, no digits or
     * overflow give 0, as parseInt then throws.
     */
    public int parseLeadingInt(String str) {
        if(str != null && str.length() != 0) {
            int offset = 0;
            int len;
            if(45 == str.charAt(0)) {
                ++offset;
            } else if(43 == str.charAt(0)) {
                ++offset;
            }

            for(len = offset; len < str.length() && str.charAt(len) >= 48 && str.charAt(len) <= 57; ++len) {
                ;
            }

            try {
                // a leading minus sign is parsed with the digits, a plus sign is skipped
                if(45 == str.charAt(0)) {
                    --offset;
                }

                return Integer.parseInt(StringUtils.substring(str, offset, len));
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

}
