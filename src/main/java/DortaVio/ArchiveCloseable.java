package DortaVio;

/**
 * An archive that is told of the progress of its (de)compressors.
 */
interface ArchiveCloseable {

	/**
	 * Reports bytes processed by a compressor.
	 *
	 * @param total total number of bytes processed so far
	 * @param count number of bytes of this step
	 */
	void reportProgress(long total, int count);
}
