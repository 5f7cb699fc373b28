package DortaVio;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps CipherEngine. Outside the constructor, every CipherException from the engine is rethrown
 * as the unchecked CipherRuntimeException.
 */
public class SymmetricCipher3 implements CipherComponent {
	/**
	 * Modes and paddings are separate sets that share small integers. 6 is not a mode, so
	 * getModeName rejects it.
	 */
	public final static int 
		MODE_CBC = 0,
		MODE_ECB = 1,
		MODE_OFB = 2,
		MODE_CFB = 3,
		MODE_CTS = 4,
		MODE_OFB8 = 5,
		MODE_CFB8 = 7,
		PADDING_PKCS7 = 0,
		PADDING_ZEROS = 1,
		PADDING_NONE = 2,
		PADDING_ANSIX923 = 3,
		PADDING_ISO10126 = 4
	;

	private CipherEngine engine = null;
	private CipherEventListener listener = null;

	/**
	 * Creates a cipher without an event listener.
	 */
	public SymmetricCipher3() {
		this(null);
	}

	/**
	 * Creates a cipher.
	 * @param listener Event listener
	 */
	public SymmetricCipher3(CipherEventListener listener) {
		this(listener, null);
	}

	/**
	 * Creates a cipher.
	 * @param listener Event listener
	 * @param owner The owner of the object; this instance when null.
	 */
	public SymmetricCipher3(CipherEventListener listener, Object owner) {
		this.listener = listener;

		try {
			// The engine is given owner, or this instance when owner is null.
			engine = new CipherEngine(this, (owner == null) ? this : owner);
			// loadingDefaults is true only while the default values below are applied.
			engine.loadingDefaults = true;

			// Set the default property values
			engine.setOptionFlag(false);
			// 0 is MODE_CBC. The padding value 0 below is PADDING_PKCS7.
			engine.setMode(0);
			engine.setKeyText("");
			engine.setKey(new byte[0]);
			engine.setIv(new byte[0]);
			engine.setChainBuffer(new byte[0]);
			engine.setSecret("");
			engine.setAlgorithmName("");
			engine.setEnabled(false);
			engine.setPaddingMode(0);
			engine.setStrict(false);
		} catch(CipherException err) {}

		// Cleared outside the try, so a failing default still ends loading mode. The swallowed
		// CipherException leaves the remaining defaults unset.
		engine.loadingDefaults = false;
	}

	/**
	 * Use this method to set the listener
	 * @param newListener Event listener
	 */
	public void setListener(CipherEventListener newListener) {
		listener = newListener;
	}

	/**
	 * The block cipher mode, one of the MODE_ constants.

	 * Default value: CBC 
	 * @return The block cipher mode.
	 */
	public int getMode() {
		return engine.getMode();
	}

	/**
	 * The name of the block cipher mode: CBC, ECB, OFB, CFB, CTS, 8OFB or 8CFB.

	 * Default value: CBC 
	 * @return The name of the block cipher mode.
	 */
	public String getModeName() {
		try {
			String retVal = null;
			// An unrecognized stored mode raises CipherRuntimeException instead of returning null.
			switch(getMode()) {
				case MODE_CBC: retVal = "CBC"; break;
				case MODE_ECB: retVal = "ECB"; break;
				case MODE_OFB: retVal = "OFB"; break;
				case MODE_CFB: retVal = "CFB"; break;
				case MODE_CTS: retVal = "CTS"; break;
				case MODE_OFB8: retVal = "8OFB"; break;
				case MODE_CFB8: retVal = "8CFB"; break;
				default: throw new CipherException("The Enum value '" + getMode() + "' is invalid.");
			}
			return retVal;
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the block cipher mode.

	 * Default value: CBC 
	 * @param newMode One of the MODE_ constants.
	 */
	public void setMode(int newMode) {
		try {
			// The engine checks the range. Only the MODE_ constants have names in getModeName.
			engine.setMode(newMode);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the block cipher mode by name (case-insensitive): CBC, ECB, OFB, CFB, CTS, 8OFB or 8CFB.

	 * Default value: CBC 
	 * @param newMode The name of the block cipher mode.
	 */
	public void setModeName(String newMode) {
		try {
			// Matching ignores case. A null or unknown name throws CipherRuntimeException before
			// setMode is reached, so the mode stays unchanged.
			if(newMode == null) {
				throw new CipherException("The Enum string value can't be null.");
			} else if(newMode.equalsIgnoreCase("CBC")) {
				setMode(MODE_CBC);
			} else if(newMode.equalsIgnoreCase("ECB")) {
				setMode(MODE_ECB);
			} else if(newMode.equalsIgnoreCase("OFB")) {
				setMode(MODE_OFB);
			} else if(newMode.equalsIgnoreCase("CFB")) {
				setMode(MODE_CFB);
			} else if(newMode.equalsIgnoreCase("CTS")) {
				setMode(MODE_CTS);
			} else if(newMode.equalsIgnoreCase("8OFB")) {
				setMode(MODE_OFB8);
			} else if(newMode.equalsIgnoreCase("8CFB")) {
				setMode(MODE_CFB8);
			} else {
				throw new CipherException("The Enum string value '" + newMode + "' is invalid.");
			}
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The key given as text.

	 * Default value: "" 
	 * @return The key text.
	 */
	public String getKeyText() {
		return engine.getKeyText();
	}

	/**
	 * Sets the key as text.

	 * Default value: "" 
	 * @param newKeyText The key text.
	 */
	public void setKeyText(String newKeyText) {
		try {
			engine.setKeyText(newKeyText);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The cipher secret key.

	 * Default value: empty 
	 * @return The cipher secret key.
	 */
	public byte[] getKey() {
		return engine.getKey();
	}

	/**
	 * Sets the cipher secret key. The array is copied.

	 * Default value: empty 
	 * @param newKey The cipher secret key.
	 */
	public void setKey(byte[] newKey) {
		try {
			// The array is cloned, so later changes to the caller's array do not change the key.
			// Null is passed on as null.
			engine.setKey((newKey != null) ? newKey.clone() : null);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the cipher secret key from a part of an array.

	 * @param newKey The array that holds the key.
	 * @param startIndex Index The index in the array at which storing begins.
	 * @param endIndex Length The number of bytes to be used.
	 */
	public void setKey(byte[] newKey, int startIndex, int endIndex) {
		try {
			engine.setKey(StringUtils.copyRange(newKey, startIndex, endIndex));
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the cipher secret key from a string, converted with the engine's text encoding.

	 * @param newKey The cipher secret key as a string.
	 */
	public void setKey(String newKey) {
		try {
			// The bytes depend on the text encoding the engine has at call time, so the same
			// string can give different keys.
			engine.setKey(StringUtils.getBytes(newKey, engine.getTextEncoding()));
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The Initialization Vector (IV).

	 * Default value: empty 
	 * @return The Initialization Vector.
	 */
	public byte[] getIv() {
		return engine.getIv();
	}

	/**
	 * Sets the Initialization Vector (IV). The array is copied.

	 * Default value: empty 
	 * @param newIv The Initialization Vector.
	 */
	public void setIv(byte[] newIv) {
		try {
			// Cloned like the key, and null is passed on as null.
			engine.setIv((newIv != null) ? newIv.clone() : null);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the Initialization Vector (IV) from a part of an array.

	 * @param newIv The array that holds the Initialization Vector.
	 * @param startIndex Index The index in the array at which storing begins.
	 * @param endIndex Length The number of bytes to be used.
	 */
	public void setIv(byte[] newIv, int startIndex, int endIndex) {
		try {
			engine.setIv(StringUtils.copyRange(newIv, startIndex, endIndex));
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the Initialization Vector (IV) from a string, converted with the engine's text encoding.

	 * @param newIv The Initialization Vector as a string.
	 */
	public void setIv(String newIv) {
		try {
			// Converted with the engine's current text encoding, like setKey(String).
			engine.setIv(StringUtils.getBytes(newIv, engine.getTextEncoding()));
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The chain buffer.

	 * Default value: empty 
	 * @return The chain buffer.
	 */
	public byte[] getChainBuffer() {
		return engine.getChainBuffer();
	}

	/**
	 * Sets the chain buffer. The array is copied.

	 * Default value: empty 
	 * @param newChainBuffer The chain buffer.
	 */
	public void setChainBuffer(byte[] newChainBuffer) {
		try {
			// Cloned like the key, and null is passed on as null.
			engine.setChainBuffer((newChainBuffer != null) ? newChainBuffer.clone() : null);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the chain buffer from a part of an array.

	 * @param newChainBuffer The array that holds the chain buffer.
	 * @param startIndex Index The index in the array at which storing begins.
	 * @param endIndex Length The number of bytes to be used.
	 */
	public void setChainBuffer(byte[] newChainBuffer, int startIndex, int endIndex) {
		try {
			engine.setChainBuffer(StringUtils.copyRange(newChainBuffer, startIndex, endIndex));
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the chain buffer from a string, converted with the engine's text encoding.

	 * @param newChainBuffer The chain buffer as a string.
	 */
	public void setChainBuffer(String newChainBuffer) {
		try {
			engine.setChainBuffer(StringUtils.getBytes(newChainBuffer, engine.getTextEncoding()));
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The secret word.

	 * Default value: "" 
	 * @return The secret word.
	 */
	public String getSecret() {
		return engine.getSecret();
	}

	/**
	 * Sets the secret word.

	 * Default value: "" 
	 * @param newSecret The secret word.
	 */
	public void setSecret(String newSecret) {
		try {
			engine.setSecret(newSecret);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The name of the processing algorithm.

	 * Default value: "" 
	 * @return The algorithm name.
	 */
	public String getAlgorithmName() {
		return engine.getAlgorithmName();
	}

	/**
	 * Sets the name of the processing algorithm.

	 * Default value: "" 
	 * @param newAlgorithmName The algorithm name.
	 */
	public void setAlgorithmName(String newAlgorithmName) {
		try {
			engine.setAlgorithmName(newAlgorithmName);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The salt used for the key generation.

	 * @return The salt.
	 */
	public byte[] getSalt() {
		// There is no setter here. The salt comes from the engine.
		return engine.getSalt();
	}

	/**
	 * Whether encryption is enabled.

	 * Default value: false 
	 * @return True if encryption is enabled.
	 */
	public boolean isEnabled() {
		return engine.isEnabled();
	}

	/**
	 * Sets whether encryption is enabled.

	 * Default value: false 
	 * @param newEncryptionEnabled True to enable encryption.
	 */
	public void setEnabled(boolean newEncryptionEnabled) {
		try {
			engine.setEnabled(newEncryptionEnabled);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * The padding mode, one of the PADDING_ constants.

	 * Default value: PKCS7 
	 * @return The padding mode.
	 */
	public int getPaddingMode() {
		return engine.getPaddingMode();
	}

	/**
	 * The name of the padding mode: PKCS7, ZEROS, NONE, ANSIX923 or ISO10126.

	 * Default value: PKCS7 
	 * @return The name of the padding mode.
	 */
	public String getPaddingName() {
		try {
			String retVal = null;
			// An unrecognized stored padding raises CipherRuntimeException instead of returning
			// null.
			switch(getPaddingMode()) {
				case PADDING_PKCS7: retVal = "PKCS7"; break;
				case PADDING_ZEROS: retVal = "ZEROS"; break;
				case PADDING_NONE: retVal = "NONE"; break;
				case PADDING_ANSIX923: retVal = "ANSIX923"; break;
				case PADDING_ISO10126: retVal = "ISO10126"; break;
				default: throw new CipherException("The Enum value '" + getPaddingMode() + "' is invalid.");
			}
			return retVal;
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the padding mode.

	 * Default value: PKCS7 
	 * @param newPaddingMode One of the PADDING_ constants.
	 */
	public void setPaddingMode(int newPaddingMode) {
		try {
			// The engine checks the range. Only the PADDING_ constants have names in
			// getPaddingName.
			engine.setPaddingMode(newPaddingMode);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Sets the padding mode by name (case-insensitive): PKCS7, ZEROS, NONE, ANSIX923 or ISO10126.

	 * Default value: PKCS7 
	 * @param newPaddingMode The name of the padding mode.
	 */
	public void setPaddingName(String newPaddingMode) {
		try {
			// Matching ignores case. A null or unknown name throws before any change is made.
			if(newPaddingMode == null) {
				throw new CipherException("The Enum string value can't be null.");
			} else if(newPaddingMode.equalsIgnoreCase("PKCS7")) {
				setPaddingMode(PADDING_PKCS7);
			} else if(newPaddingMode.equalsIgnoreCase("ZEROS")) {
				setPaddingMode(PADDING_ZEROS);
			} else if(newPaddingMode.equalsIgnoreCase("NONE")) {
				setPaddingMode(PADDING_NONE);
			} else if(newPaddingMode.equalsIgnoreCase("ANSIX923")) {
				setPaddingMode(PADDING_ANSIX923);
			} else if(newPaddingMode.equalsIgnoreCase("ISO10126")) {
				setPaddingMode(PADDING_ISO10126);
			} else {
				throw new CipherException("The Enum string value '" + newPaddingMode + "' is invalid.");
			}
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Whether the component fails on weak algorithms.

	 * Default value: false 
	 * @return The strict flag.
	 */
	public boolean isStrict() {
		return engine.isStrict();
	}

	/**
	 * Sets whether the component fails on weak algorithms.

	 * Default value: false 
	 * @param newFailIfWeak The strict flag.
	 */
	public void setStrict(boolean newFailIfWeak) {
		try {
			// The constructor leaves this false, so weak algorithms are accepted until it is
			// turned on.
			engine.setStrict(newFailIfWeak);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Converts an encoded text to its decoded value.

	 * @param text The encoded text to convert.
	 * @return Returns the result of the conversion.
	 */
	public String convertToText(String text) {
		try {
			return engine.convertToText(text);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Resets the processing state.
	 */
	public void reset() {
		try {
			engine.reset();
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Encrypts a part of the data.

	 * @param data Input binary
	 * @param lastBuffer Should be true for the final block
	 * @return Partial processing result
	 */
	public byte[] encrypt(byte[] data, boolean lastBuffer) {
		try {
			// lastBuffer must be true only on the final chunk, which marks the end of the data.
			return engine.encrypt(data, lastBuffer);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Finishes the processing.
	 */
	public void finish() {
		try {
			engine.finish();
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Decrypts a part of the data.

	 * @param data The input binary
	 * @param lastBuffer Should be true for the final block
	 * @return The byte array partial data.
	 */
	public byte[] decrypt(byte[] data, boolean lastBuffer) {
		try {
			// Chunked like encrypt: lastBuffer is true only on the final chunk.
			return engine.decrypt(data, lastBuffer);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Starts the processing.
	 */
	public void start() {
		try {
			engine.start();
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Use the input stream to provide the data source for the processing.

	 * @param inputStream The stream that contains data
	 */
	public void setInputStream(InputStream inputStream) {
		try {
			// Used as the data source for stream processing instead of passed arrays.
			engine.setInputStream(inputStream);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Use the output stream to assign the returning data stream

	 * @param outputStream Stream to write results
	 */
	public void setOutputStream(OutputStream outputStream) {
		try {
			engine.setOutputStream(outputStream);
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Closes the component

	 */
	public void close() {
		try {
			// Tolerates an engine that was never created.
			if(engine != null)
				engine.close();
		}
		catch(CipherException err) {
			throw new CipherRuntimeException(err);
		}
	}

	/**
	 * Passes a message to the event listener, if one is set.
	 * @param id The ID of the message.
	 * @param message The message.
	 */
	public void notifyMessage(int id, String message) {
		// Messages are dropped while no listener is set. setListener can attach one later.
		if(listener != null)
			listener.onMessage(id, message);
	}

	/**
	 * Passes processing progress to the event listener, if one is set.
	 * @param totalRead The total number of bytes read so far.
	 * @param totalSize The total size of data.
	 */
	public void notifyProgress(long totalRead, int totalSize) {
		// Progress is dropped while no listener is set. totalRead is a long, but totalSize is an
		// int.
		if(listener != null)
			listener.onProgress(totalRead, totalSize);
	}
}
