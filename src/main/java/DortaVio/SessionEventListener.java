package DortaVio;

/**
 * Receives the events of a MultiChannelSession: connection errors and closing, channel data,
 * directory entries, file data and the results of the operations (named by operation id).
 */
interface SessionEventListener {

	void onError(int code, String message);

	void onStatus(String operationId, int code, String description);

	void onClosed(int code, String message);

	void onMessage(String operationId, int code, String description, String stateId, String serverDirection);

	void onData(String operationId, byte[] data);

	void onExtendedData(String operationId, byte[] data);

	void onEntry(String operationId, String path, String fileName, long size, String modifiedTime,
			String permissions, boolean isDirectory);

	void onOutput(String operationId, int code, String description, String instanceId, String serverDirection);

	void onNames(String operationId, int code, String description, String entry, String description2, String[] names);

	void onFileData(String operationId, int code, String description, String handle, String volume,
			long transferredBytes, int count, byte[] data, boolean[] cancel);

	void onStatusCode(String operationId, int code, String message, int statusCode);

	void onOperationResult(String operationId, int code, String description, String name, String by, String volume);

	void onOperationDone(String operationId, int code, String description, String by, String name, String server);

	void onOperationProgress(String operationId, int code, String description, String by, String name, String server);

	void onOperationStatus(String operationId, int code, String description, String by, String name);

	void onOperationInfo(String operationId, int code, String description, String by, String name);

	void onOperationError(String operationId, int code, String description, String by);

	void onOperationWarning(String operationId, int code, String description, String by);

	void onOperationDetail(String operationId, int code, String description, String by, String name);

	void onOperationStatusFull(String operationId, int code, String description, String by, String name, String volume);

	void onOperationMessage(String operationId, int code, String description, String by, String name);
}
