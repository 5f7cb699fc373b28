package DortaVio;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thin facade over CipherEngine3. Every engine call that throws the checked CipherException is
 * rethrown wrapped in CipherRuntimeException, so callers of this class only ever see unchecked
 * exceptions.
 */
public class SymmetricCipher2 implements CipherApi {

    /**
     * All constructors lead to the three-argument one, so the defaults are set in one place.
     */
    public SymmetricCipher2() {
        this(null);
    }

    public SymmetricCipher2(CipherListener listener) {
        this(listener, null);
    }

    /**
     * A null owner makes this instance its own owner for the engine.
     */
    public SymmetricCipher2(CipherListener listener, Object owner) {
        this.listener = listener;
        try {
            engine = new CipherEngine3(this, owner == null ? this : owner);
            // The defaults below are applied while initializing is set. The flag is cleared after
            // the catch, so it also goes back to false when one of these setters throws.
            engine.initializing = true;
            engine.setActive(false);
            // Mode 0 is CBC_MODE and padding 0 (set further down) is PKCS7_PADDING. A fresh
            // instance therefore starts in CBC with PKCS7 chosen but padding disabled.
            engine.setMode(0);
            engine.setIvText("");
            engine.setIvBytes(new byte[0]);
            engine.setKey(new byte[0]);
            engine.setKeyBytes(new byte[0]);
            engine.setKeyText("");
            engine.setPaddingValue("");
            engine.setEnabled(false);
            engine.setPadding(0);
            engine.setPaddingEnabled(false);
        } catch(CipherException ex) {
            // internal error - should not happen
        }
        engine.initializing = false;
    }

    public void setListener(CipherListener listener) {
	this.listener = listener;
    }

    private CipherEngine3 engine = null;

    private CipherListener listener = null;

    //------------------------------------------------------------------
    // Block cipher modes, used by setMode/getMode.

    // Cipher Block Chaining mode      requires IV
    public static final int CBC_MODE = 0;
    // Electronic CodeBook mode        does not require IV
    public static final int ECB_MODE = 1;
    // Output Feed Back mode           requires IV
    public static final int OFB_MODE = 2;
    // Cipher Feed Back mode           requires IV
    public static final int CFB_MODE = 3;
    // Cipher Text Stealing mode       requires IV
    public static final int CTS_MODE = 4;
    // OFB works with 8 bits           requires IV
    public static final int OFB8_MODE = 5;
    // CFB works with 8 bits           requires IV
    public static final int CFB8_MODE = 7;

    //------------------------------------------------------------------
    // Padding modes, used by setPadding/getPadding.

    // binary padding                  up to block size bytes
    public static final int PKCS7_PADDING = 0;
    // zero padding                    up to block size bytes
    public static final int ZEROS_PADDING = 1;
    // no padding                      any size.
    public static final int NONE_PADDING = 2;
    // ANSI Padding                    up to block size bytes
    public static final int ANSIX923_PADDING = 3;
    // ISO Padding                     up to block size bytes
    public static final int ISO10126_PADDING = 4;

    //------------------------------------------------------------------
    // Control properties.

    public int getModeValue() {
        return engine.getMode();
    }

    /**
     * Maps the engine's numeric mode to its name, and the names round-trip through setMode. Value
     * 6, and anything else outside the constants, has no name and throws CipherRuntimeException.
     */
    public String getMode() {
        try {
            int value = getModeValue();
            switch(value) {
                case CBC_MODE:
                    return "CBC";
                case ECB_MODE:
                    return "ECB";
                case OFB_MODE:
                    return "OFB";
                case CFB_MODE:
                    return "CFB";
                case CTS_MODE:
                    return "CTS";
                case OFB8_MODE:
                    return "8OFB";
                case CFB8_MODE:
                    return "8CFB";
                default:
                    throw new CipherException("The Enum value '" + value + "' is invalid.");
            }
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setModeValue(int value) {
        try {
            engine.setMode(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Names match case-insensitively, so "cbc" and "CBC" both select CBC_MODE. A null or unknown
     * name throws CipherRuntimeException before the engine is touched.
     */
    public void setMode(String strValue) {
        try {
            if(strValue == null)
                throw new CipherException("The Enum string value can't be null.");
            if(strValue.equalsIgnoreCase("CBC"))
                setModeValue(CBC_MODE);
            else if(strValue.equalsIgnoreCase("ECB"))
                setModeValue(ECB_MODE);
            else if(strValue.equalsIgnoreCase("OFB"))
                setModeValue(OFB_MODE);
            else if(strValue.equalsIgnoreCase("CFB"))
                setModeValue(CFB_MODE);
            else if(strValue.equalsIgnoreCase("CTS"))
                setModeValue(CTS_MODE);
            else if(strValue.equalsIgnoreCase("8OFB"))
                setModeValue(OFB8_MODE);
            else if(strValue.equalsIgnoreCase("8CFB"))
                setModeValue(CFB8_MODE);
            else throw new CipherException("The Enum string value '" + strValue + "' is invalid.");
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public String getIv() {
        return engine.getIvText();
    }
    public void setIvString(String value) {
        try {
            engine.setIvText(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public byte[] getIvBytes() {
        return engine.getIvBytes();
    }

    public void setIv(byte[] value) {
        try {
            // The array is cloned so that later changes to the caller's array do not reach the
            // engine. Null is passed on as is.
            engine.setIvBytes(value != null ? (byte[])value.clone() : null);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setIv(byte[] buffer, int parmStart, int parmLength) {
        try {
            engine.setIvBytes(StringUtils.copyRange(buffer, parmStart, parmLength));
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Sets the IV by converting a string to a byte array, using the engine's
     * string conversion options.
     */
    public void setIvFromString(String value) {
        try {
            // The conversion happens now, with the options in effect at this call. Changing the
            // string options later does not convert this IV again.
            engine.setIvBytes(StringUtils.fromString(value, engine.getStringOptions()));
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Key and KeyBytes are separate engine properties. setKey and setKeyFromString write Key,
     * while setKeyBytes and setKeyString write KeyBytes.
     */
    public byte[] getKey() {
        return engine.getKey();
    }

    /**
     * Cloned for the same reason as in setIv.
     */
    public void setKey(byte[] value) {
        try {
            engine.setKey(value != null ? (byte[])value.clone() : null);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setKey(byte[] buffer, int parmStart, int parmLength) {
        try {
            engine.setKey(StringUtils.copyRange(buffer, parmStart, parmLength));
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Sets the key by converting a string to a byte array, using the engine's
     * string conversion options.
     */
    public void setKeyFromString(String value) {
        try {
            // Same conversion as setIvFromString, stored through setKey rather than setKeyBytes.
            engine.setKey(StringUtils.fromString(value, engine.getStringOptions()));
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public byte[] getKeyBytes() {
        return engine.getKeyBytes();
    }
    public void setKeyBytes(byte[] value) {
        try {
            engine.setKeyBytes(value != null ? (byte[])value.clone() : null);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setKeyBytes(byte[] buffer, int parmStart, int parmLength) {
        try {
            engine.setKeyBytes(StringUtils.copyRange(buffer, parmStart, parmLength));
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Sets the key bytes by converting a string to a byte array, using the
     * engine's string conversion options.
     */
    public void setKeyString(String value) {
        try {
            // This writes KeyBytes, not KeyText. setKeyText is the method that passes the text
            // itself to the engine.
            engine.setKeyBytes(StringUtils.fromString(value, engine.getStringOptions()));
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public String getKeyText() {
        return engine.getKeyText();
    }
    public void setKeyText(String value) {
        try {
            engine.setKeyText(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Returns the same names that setPaddingName accepts. A value outside the five padding
     * constants throws CipherRuntimeException.
     */
    public String getPaddingName() {
        try {
            int value = getPadding();
            switch(value) {
                case PKCS7_PADDING:
                    return "PKCS7";
                case ZEROS_PADDING:
                    return "ZEROS";
                case NONE_PADDING:
                    return "NONE";
                case ANSIX923_PADDING:
                    return "ANSIX923";
                case ISO10126_PADDING:
                    return "ISO10126";
                default:
                    throw new CipherException("The Enum value '" + value + "' is invalid.");
            }
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setPadding(int value) {
        try {
            engine.setPadding(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Case-insensitive, like setMode. A null or unknown name throws before the engine is touched.
     */
    public void setPaddingName(String strValue) {
        try {
            if(strValue == null)
                throw new CipherException("The Enum string value can't be null.");
            if(strValue.equalsIgnoreCase("PKCS7"))
                setPadding(PKCS7_PADDING);
            else if(strValue.equalsIgnoreCase("ZEROS"))
                setPadding(ZEROS_PADDING);
            else if(strValue.equalsIgnoreCase("NONE"))
                setPadding(NONE_PADDING);
            else if(strValue.equalsIgnoreCase("ANSIX923"))
                setPadding(ANSIX923_PADDING);
            else if(strValue.equalsIgnoreCase("ISO10126"))
                setPadding(ISO10126_PADDING);
            else throw new CipherException("The Enum string value '" + strValue + "' is invalid.");
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * This flag indicates if padding is enabled.
     */
    public boolean isPaddingEnabled() {
        return engine.isPaddingEnabled();
    }

    public void setPaddingEnabled(boolean value) {
        try {
            engine.setPaddingEnabled(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Transforms the given string with the engine.
     */
    public String transformString(String s) {
        try {
            return engine.transformString(s);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Resets the cipher engine.
     */
    public void reset() {
        try {
            engine.reset();
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Encrypts one or more blocks of data.
     *
     * @param data Input data
     * @param lastBlock True if last block of data and padding needs to be
     * applied.
     */
    public byte[] encryptBlock(byte[] data, boolean lastBlock) {
        try {
            return engine.encryptBlock(data, lastBlock);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Finishes buffered operations.
     */
    public void finish() {
        try {
            engine.finish();
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Decrypts one or more blocks of data.
     *
     * @param data Input data
     * @param lastBlock True if last block of data and padding needs to be
     * stripped.
     */
    public byte[] decryptBlock(byte[] data, boolean lastBlock) {
        try {
            return engine.decryptBlock(data, lastBlock);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Initializes the engine after all properties have been set.
     */
    public void initialize() {
        try {
            engine.initialize();
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setInputStream(java.io.InputStream value) {
        try {
            engine.setInputStream(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setOutputStream(java.io.OutputStream value) {
        try {
            engine.setOutputStream(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    /**
     * Disposes the cipher engine.
     */
    public void dispose() {
        try {
            if(engine != null) {
                engine.dispose();
            }
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public void setEnabled(boolean value) {
        try {
            engine.setEnabled(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public int getPadding() {
        return engine.getPadding();
    }
    public String getPaddingValue() {
        return engine.getPaddingValue();
    }

    public void setPaddingValue(String value) {
        try {
            engine.setPaddingValue(value);
        } catch(CipherException ex) {
            throw new CipherRuntimeException(ex);
        }
    }

    public byte[] getData() {
        return engine.getData();
    }
    public boolean isPaddingSet() {
        return engine.isPaddingSet();
    }
    //------------------------------------------------------------------

    /**
     * Passes a message to the listener, if one is set.
     *
     * @param id Identifies the message.
     * @param message Message text.
     */
    public void notifyEvent(int id, String message) {
        // The listener can be replaced or cleared through setListener at any time. While none is
        // set, events are dropped.
        if(listener != null)
            listener.onEvent(id, message);
    }

    /**
     * Passes progress of the cipher operation to the listener, if one is set.
     */
    public void notifyProgress(long totalBytes, int percentage) {
        // Like notifyEvent, progress is dropped when no listener is set.
        if(listener != null)
            listener.onProgress(totalBytes, percentage);
    }
}
