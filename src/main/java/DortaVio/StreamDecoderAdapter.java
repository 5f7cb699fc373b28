/*
 * Lets a StreamDecoder serve as an EncoderBase by forwarding input and byte consumption to it.
 */
package DortaVio;

/**
 * Adapts {@link StreamDecoder} to {@link EncoderBase}.
 * 
 *
 */
class StreamDecoderAdapter extends EncoderBase {
	StreamDecoder delegate = new StreamDecoder();

	@Override
	public void setInput(BinaryWriter2 dw) throws WriteException {
		delegate.setInput(dw);
	}

	@Override
	public int consume(byte[] b, int pos) throws WriteException {
		if (finished) {
			return pos;
		}
		pos = delegate.consume(b, pos);
		// Mirrors the decoder's finished flag so that later calls return early.
		finished = delegate.finished;
		return pos;
	}
}
