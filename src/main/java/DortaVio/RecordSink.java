package DortaVio;

/**
 * Callbacks for emitting labels, references, text, code and byte blobs (plain, named or with a
 * boolean flag array), along with begin and end calls for nodes and blocks.
 */
public interface RecordSink extends RecordSinkBase{

	void putLabel(int flags, String strCode);
	
	void putRef(String string, int flags, String strCode);

	void putText(int flags, String strCode);

	void putCode(int flags, String strCode);

	void beginNode(String string);

	void putBlob(String string, byte[] bs);

	void putBlobFlagged(String string, String string2, byte[] bs, boolean[] flags);

	void endNode(String string);

	void putNamedBlobFlagged(String string, String string2, byte[] bs, boolean[] flags);

	void putNamedBlob(String string, String string2, byte[] bs);

	void endBlock(String string);

	void beginBlock(String string);

}
