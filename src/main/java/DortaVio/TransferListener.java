package DortaVio;

/**
 * Receives the events of a file transfer client: server messages and transfer progress.
 */
public interface TransferListener {

	/** A message from the server or the client, with its reply code. */
	void onMessage(int code, String message);

	/**
	 * Progress of a transfer.
	 *
	 * @param direction 0 for upload, 1 for download
	 * @param localFile local file name
	 * @param remoteFile remote file name
	 * @param bytesTransferred bytes transferred so far
	 * @param percentDone percentage done, or -1 when unknown
	 * @param status transfer status code
	 * @param text status text
	 * @param finished true when the transfer is complete
	 */
	void onProgress(int direction, String localFile, String remoteFile, int bytesTransferred, int percentDone,
			int status, String text, boolean finished);
}
