package DortaVio;

/**
 * Callbacks a transfer engine makes to the client that owns it.
 */
public interface TransferCallback extends TransferParams {

	void notifyMessage(int code, String message);

	void notifyProgress(int direction, String localFile, String remoteFile, int bytesTransferred, int percentDone,
			int status, String text, boolean finished);
}
