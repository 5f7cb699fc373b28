package DortaVio;

/**
 * Options of the LZMA2 compressor ({@link CompressingStream}): the dictionary size, the
 * literal and position bits, and the mode (0 stores the data without compressing).
 */
class CompressionOptions {

	static final int MODE_UNCOMPRESSED = 0;
	static final int MODE_NORMAL = 2;
	static final int DICT_SIZE_MIN = 4096;
	static final int DICT_SIZE_MAX = 768 << 20;

	private int dictionarySize = 8 << 20;
	private int mode = MODE_NORMAL;
	private final int lc = 3;
	private final int lp = 0;
	private final int pb = 2;

	public CompressionOptions() {
	}

	public void setDictionarySize(int size) throws OptionsException {
		if (size < DICT_SIZE_MIN || size > DICT_SIZE_MAX) {
			throw new OptionsException("Unsupported dictionary size: " + size);
		}
		this.dictionarySize = size;
	}

	public int getDictionarySize() {
		return dictionarySize;
	}

	public int getMode() {
		return mode;
	}

	public int getLc() {
		return lc;
	}

	public int getLp() {
		return lp;
	}

	public int getPb() {
		return pb;
	}
}
