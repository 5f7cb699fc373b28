/*
 * Wraps a TimeoutTask engine that holds all cipher state: the constructor applies default settings
 * while the engine's initializing flag is set, each property and operation call forwards to the
 * engine and rethrows its checked CipherException as an unchecked CipherRuntimeException, mode and
 * padding codes are mapped to and from names, and message and progress events from the engine
 * reach the optional listener.
 */
package DortaVio;

import java.io.InputStream;
import java.io.OutputStream;

public class SymmetricCipher implements CipherEventSink {
	/**
	 * Mode codes used by getModeName and setModeName; code 6 is not among them, so getModeName
	 * rejects it.
	 */
	public static final int MODE_CBC = 0;
	public static final int MODE_ECB = 1;
	public static final int MODE_OFB = 2;
	public static final int MODE_CFB = 3;
	public static final int MODE_CTS = 4;
	public static final int MODE_8OFB = 5;
	public static final int MODE_8CFB = 7;

	/**
	 * Padding codes used by getPaddingName and setPaddingName.
	 */
	public static final int PADDING_PKCS7 = 0;
	public static final int PADDING_ZEROS = 1;
	public static final int PADDING_NONE = 2;
	public static final int PADDING_ANSIX923 = 3;
	public static final int PADDING_ISO10126 = 4;

	/**
	 * Every cipher setting lives in the engine; this class keeps only the listener.
	 */
	private TimeoutTask engine;
	private CipherEventListener listener;

	public SymmetricCipher() {
		// No listener; events are dropped until setListener supplies one.
		this((CipherEventListener) null);
	}

	public SymmetricCipher(CipherEventListener listener) {
		// The null owner makes the engine use this object as its owner.
		this(listener, (Object) null);
	}

	public SymmetricCipher(CipherEventListener listener, Object owner) {
		this.engine = null;
		this.listener = null;

		this.listener = listener;
		try {
			// This object is passed as the engine's event sink, and the owner falls back to this
			// when none is given.
			this.engine = new TimeoutTask(this, owner != null ? owner : this);

			// The flag stays set only while defaults are applied and is cleared after the try
			// block, even if a default setter throws.
			this.engine.initializing = true;
			// default properties of base class
			this.engine.setOpen(false);
			// Defaults: mode 0 (CBC) here and padding 0 (PKCS7) below, with empty keys, IV, nonce
			// and text values.
			this.engine.setMode(0);
			this.engine.setTextKey("");
			this.engine.setKey(new byte[0]);
			this.engine.setIv(new byte[0]);
			this.engine.setNonce(new byte[0]);
			this.engine.setTextNonce("");
			this.engine.setTextValue("");
			this.engine.setEnabled(false);
			this.engine.setPaddingMode(0);
			this.engine.setChained(false);
		} catch (CipherException e) {
		}
		this.engine.initializing = false;
	}

	public void setListener(CipherEventListener value) {
		this.listener = value;
	}

	/**
	 * Symmetric encryption mode
	 */
	public int getMode() {
		// Returns the engine's raw code, which getModeName translates.
		return this.engine.getMode();
	}

	public String getModeName() {
		try {
			// For example mode 3 gives "CFB"; any code outside the seven constants throws, wrapped
			// as CipherRuntimeException.
			int mode = getMode();
			switch (mode) {
			case 0: {
				return "CBC";
			}
			case 1: {
				return "ECB";
			}
			case 2: {
				return "OFB";
			}
			case 3: {
				return "CFB";
			}
			case 4: {
				return "CTS";
			}
			case 5: {
				return "8OFB";
			}
			case 7: {
				return "8CFB";
			}
			default: {
				throw new CipherException("The Enum value '" + mode
						+ "' is invalid.");
			}
			}
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setMode(int value) {
		try {
			// The value goes to the engine unchecked here; any CipherException it raises is
			// rethrown unchecked.
			engine.setMode(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setModeName(String value) {
		try {
			if (value == null) {
				throw new CipherException(
						"The Enum string value can't be null.");
			}
			// Names match case-insensitively, so "cbc" sets mode 0; null or an unknown name
			// throws.
			if (value.equalsIgnoreCase("CBC")) {
				setMode(0);
			} else if (value.equalsIgnoreCase("ECB")) {
				setMode(1);
			} else if (value.equalsIgnoreCase("OFB")) {
				setMode(2);
			} else if (value.equalsIgnoreCase("CFB")) {
				setMode(3);
			} else if (value.equalsIgnoreCase("CTS")) {
				setMode(4);
			} else if (value.equalsIgnoreCase("8OFB")) {
				setMode(5);
			} else if (value.equalsIgnoreCase("8CFB")) {
				setMode(7);
			} else {
				throw new CipherException("The Enum string value '" + value
						+ "' is invalid.");
			}
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	/**
	 * Text expression of key
	 */
	public String getTextKey() {
		return engine.getTextKey();
	}

	public void setTextKey(String value) {
		try {
			engine.setTextKey(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	/**
	 * Symmetric cipher key
	 */
	public byte[] getKey() {
		return this.engine.getKey();
	}

	/**
	 * Symmetric cipher key
	 */
	public void setKey(byte[] value) {
		try {
			// A copy goes to the engine so later changes to the caller's array don't alter the
			// key; null is passed on as null.
			this.engine.setKey(value != null ? value.clone() : null);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setKeySlice(byte[] data, int start, int length) {
		try {
			// Only the given range of data is used as the key.
			this.engine.setKey(StringUtils.copyRange(data, start, length));
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setKeyFromText(String value) {
		try {
			// Text is turned into bytes with the engine's charset, so the same text can give
			// different keys under different charsets.
			this.engine.setKey(StringUtils.getBytes(value,
					this.engine.charset()));
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	/**
	 * IV, InitializationVector
	 */
	public byte[] getIv() {
		return this.engine.getIv();
	}

	/**
	 * IV, InitializationVector
	 */
	public void setIv(byte[] value) {
		try {
			// Copied for the same reason as setKey; null passes through.
			this.engine.setIv(value != null ? value.clone() : null);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setIvSlice(byte[] data, int start, int length) {
		try {
			this.engine.setIv(StringUtils.copyRange(data, start, length));
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setIvFromText(String value) {
		try {
			this.engine.setIv(StringUtils.getBytes(value, this.engine.charset()));
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public byte[] getNonce() {
		return engine.getNonce();
	}

	public void setNonce(byte[] value) {
		try {
			// Copied like setKey so the caller's array can change afterwards without effect.
			this.engine.setNonce(value != null ? value.clone() : null);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setNonceSlice(byte[] data, int start, int length) {
		try {
			this.engine.setNonce(StringUtils.copyRange(data, start, length));
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setNonceFromText(String value) {
		try {
			this.engine.setNonce(StringUtils
					.getBytes(value, this.engine.charset()));
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	/**
	 * Text expression of nonce
	 */
	public String getTextValue() {
		// Reads the engine's text-value property, the same one setTextValue writes.
		return engine.getTextValue();
	}

	/**
	 * Text expression of nonce
	 */
	public void setTextNonce(String value) {
		try {
			engine.setTextNonce(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	/**
	 * Text expression of IV
	 */
	public String getTextIv() {
		return engine.getTextIv();
	}

	/**
	 * Text expression of IV
	 */
	public void setTextValue(String value) {
		try {
			engine.setTextValue(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public byte[] getTag() {
		return this.engine.getTag();
	}

	public boolean isEnabled() {
		return this.engine.isEnabled();
	}

	public void setEnabled(boolean value) {
		try {
			this.engine.setEnabled(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public int getPaddingMode() {
		return this.engine.getPadding();
	}

	public String getPaddingName() {
		try {
			// For example padding 2 gives "NONE"; codes outside 0 to 4 throw, wrapped as
			// CipherRuntimeException.
			int mode = getPaddingMode();
			switch (mode) {
			case 0: {
				return "PKCS7";
			}
			case 1: {
				return "ZEROS";
			}
			case 2: {
				return "NONE";
			}
			case 3: {
				return "ANSIX923";
			}
			case 4: {
				return "ISO10126";
			}
			default: {
				throw new CipherException("The Enum value '" + mode
						+ "' is invalid.");
			}
			}
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setPaddingMode(int value) {
		try {
			this.engine.setPaddingMode(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void setPaddingName(String value) {
		try {
			if (value == null) {
				throw new CipherException(
						"The Enum string value can't be null.");
			}
			// Case-insensitive, so "iso10126" sets padding 4; null or unknown names throw.
			if (value.equalsIgnoreCase("PKCS7")) {
				setPaddingMode(0);
			} else if (value.equalsIgnoreCase("ZEROS")) {
				setPaddingMode(1);
			} else if (value.equalsIgnoreCase("NONE")) {
				setPaddingMode(2);
			} else if (value.equalsIgnoreCase("ANSIX923")) {
				setPaddingMode(3);
			} else if (value.equalsIgnoreCase("ISO10126")) {
				setPaddingMode(4);
			} else {
				throw new CipherException("The Enum string value '" + value
						+ "' is invalid.");
			}
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public boolean isChained() {
		return this.engine.isChained();
	}

	public void setChained(boolean value) {
		try {
			this.engine.setChained(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public String convertText(String value) {
		try {
			return this.engine.convertText(value);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void resetState() {
		try {
			// Resets engine state; failures surface as CipherRuntimeException.
			this.engine.reset();
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public byte[] encryptBytes(byte[] value, boolean buffered) {
		try {
			// The buffered flag is passed to the engine unchanged.
			return this.engine.encrypt(value, buffered);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void flushBlock() {
		try {
			this.engine.flush();
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public byte[] decryptBytes(byte[] value, boolean buffered) {
		try {
			return this.engine.decrypt(value, buffered);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void finishCipher() {
		try {
			this.engine.finish();
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void wrapInputStream(InputStream source) {
		try {
			// Hands the input stream to the engine's wrap overload for input streams.
			this.engine.wrap(source);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void wrapOutputStream(OutputStream sink) {
		try {
			this.engine.wrap(sink);
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void releaseResources() {
		try {
			// The null check lets release run even if construction left no engine.
			if (this.engine != null) {
				this.engine.release();
			}
		} catch (CipherException e) {
			throw new CipherRuntimeException(e);
		}
	}

	public void reportMessage(int type, String value) {
		// Events are forwarded only while a listener is set; otherwise they are dropped.
		if (this.listener != null) {
			this.listener.reportMessage(type, value);
		}
	}

	public void reportProgress(long length, int type) {
		// Same rule as reportMessage: no listener, no forwarding.
		if (this.listener != null) {
			this.listener.reportProgress(length, type);
		}
	}
}
