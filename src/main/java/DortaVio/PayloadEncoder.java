/*
 * Compresses or decompresses byte buffers as raw, deflate or gzip streams and passes the results
 * to a listener. setInput stages one buffer. flushBuffer writes it through a lazily built encoder
 * and hands the bytes to setKey; decodeInput skips the stream header with a parser, queues the
 * rest and hands each decoded piece to setIv. The writer, reader and parser are built once and
 * kept, so setMode must come before the first flush or decode.
 */
package DortaVio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadEncoder extends DataProcessor
{
	/**
	 * One of MODE_RAW, MODE_DEFLATE or MODE_GZIP; any other value builds no reader or writer.
	 */
	public int mode = 0;
	private byte[] pendingInput = null;
	private String pendingText = "";
	
	private DataListener2 listener = null;
	private ByteArrayOutputStream outputBuffer = null;
	private OutputStream encoderStream = null;
	private ChunkInputStream chunkBuffer = null;
	private DecoderInputStream decoderStream = null;
	private boolean capturing = false;
	private ByteCollector digestBuffer = new ByteCollector();
	
	private ByteStreamParser compressor;
  
	private int compressionLevel = 4;
	private boolean strictMode = false;

	public static int MODE_RAW = 0;
	public static int MODE_DEFLATE = 1;
	public static int MODE_GZIP = 2;
  
	public PayloadEncoder(Object error, Object action)
	{
		super(action);

		// Only a DataListener2 receives output; otherwise results reach only the digest buffer,
		// during finish calls.
		if ((error instanceof DataListener2)) {
			this.listener = ((DataListener2)error);
		}
	}

	public void setMode(int compressionMode)
	{
		this.mode = compressionMode;
	}
  
	private DecoderInputStream createReader(InputStream in)
	{
		try
		{
			DecoderInputStream reader = null;
			if (this.mode == MODE_GZIP)
				reader = new GzipDecoderInputStream(in);
			else if (this.mode == MODE_DEFLATE) {
				reader = new DeflateDecoderInputStream(in, false);
				((DeflateDecoderInputStream)reader).setRawMode(true);
			} else if (this.mode == MODE_RAW) {
				reader = new DecoderInputStream(in);
			}
			if (reader != null)
				reader.setStrictMode(this.strictMode);
			return reader;
		} catch (IOException e) {
			throw new CipherException(e);
		}
	}
  
	private OutputStream createWriter(OutputStream out)
	{
		EncoderOutputStream writer = null;
		if (this.mode == MODE_GZIP)
			writer = new GzipEncoderOutputStream(out);
		else if (this.mode == MODE_DEFLATE)
			writer = new DeflateEncoderOutputStream(out);
		else if (this.mode == MODE_RAW) {
			writer = new EncoderOutputStream(out);
		}
		if (writer != null) {
			writer.setStrictMode(this.strictMode);
			writer.setLevel(this.compressionLevel);
		}
		return writer;
	}
  
	/**
	 * With finish, the encoder is flushed, closed and dropped, so the next call starts a new
	 * stream. Without finish, the bytes produced so far are emitted and the buffer is reset so
	 * they are not sent twice.
	 */
	public void flushBuffer(boolean finish) throws CipherException {
		try {
			if (this.encoderStream == null) {
				if (this.outputBuffer == null) {
					this.outputBuffer = new ByteArrayOutputStream();
				}
				this.encoderStream = createWriter(this.outputBuffer);
			}
			// Pending input is written once and then cleared, so a second flush without setInput
			// adds no input.
			if ((this.pendingInput != null) && (this.pendingInput.length > 0)) {
				this.encoderStream.write(this.pendingInput, 0, this.pendingInput.length);
				this.pendingInput = null;
			}
			if (finish) {
				this.encoderStream.flush();
				this.encoderStream.close();
				this.encoderStream = null;
			}
			emitOutput(this.outputBuffer.toByteArray());
			if (finish) {
				this.outputBuffer = null;
			}
			else
				this.outputBuffer.reset();
		}
		catch (IOException e)
		{
			throw new CipherException(e);
		}
	}
  
	/**
	 * Until the parser reports the header complete, each input is consumed and nothing is decoded.
	 * On the input that completes it, bytes from the returned start go to the chunk buffer, and
	 * later inputs go in whole.
	 */
	public void decodeInput() throws CipherException
	{
		try {
			if (this.chunkBuffer == null)
				this.chunkBuffer = new ChunkInputStream();
			if (this.compressor == null) {
				if (this.mode == MODE_GZIP)
					this.compressor = new GzipStreamParser();
				else if (this.mode == MODE_DEFLATE)
					this.compressor = new DeflateStreamParser();
				else {
					this.compressor = new ByteStreamParser();
				}
			}
			if (!this.compressor.isComplete()) {
				int start = this.compressor.parse(this.pendingInput, 0, this.pendingInput.length);
				if (!this.compressor.isComplete()) {
					this.pendingInput = null;
					return;
				}
				this.chunkBuffer.append(this.pendingInput, start, this.pendingInput.length);

				this.pendingInput = null;
			}
			if ((this.pendingInput != null) && (this.pendingInput.length > 0)) {
				this.chunkBuffer.append(this.pendingInput);
				this.pendingInput = null;
			}
			if (this.decoderStream == null) {
				// Built once over the chunk buffer and kept across calls.
				this.decoderStream = createReader(this.chunkBuffer);
				this.decoderStream.setContinuous(true);
				this.decoderStream.setLenient(true);
			}
			byte[] buffer = new byte[1048576];
			// Drains whatever the reader reports as available, in pieces of up to 1048576 bytes.
			while (this.decoderStream.available() > 0) {
				int count = this.decoderStream.read(buffer, 0, buffer.length);
				if (count <= 0) break;
				emitChunk(buffer, 0, count);
			}
     
			this.chunkBuffer.compact();
		}
		catch (IOException e) {
			throw new CipherException(e);
		}
	}
  
	public void setInput(byte[] buffer)
	{
		this.pendingInput = buffer;
	}

	/**
	 * Null or empty output is dropped. Otherwise it goes to the digest while capturing, and to the
	 * listener's setKey.
	 */
	private void emitOutput(byte[] value)
	{
		if ((value != null) && (value.length > 0)) {
			if (this.capturing) {
				this.digestBuffer.add(value); }
			if (this.listener != null)
				this.listener.setKey(value);
		}
	}
  
	private void emitChunk(byte[] value, int offset, int len) {
		if (value != null && value.length > 0 && len>0) {
			// Copied out because the read buffer is reused for the next piece.
			byte[] buf = new byte[len];
			System.arraycopy(value, offset, buf, 0, len);
			if(this.capturing)
			{
				this.digestBuffer.add(buf);
			}
			if(this.listener!=null)
			{
				this.listener.setIv(buf);
			}
		}
		
	}

	@Override
	public void onError(int status, String message) 
	{
		if (this.listener != null) {
			this.listener.setError(status, message);
		}
	}

	public byte[] getDigest()
	{
		return this.digestBuffer.getBytes();
	}
  
    /**
     * The digest is cleared first, so it holds only the final flush's output. Capturing is
     * switched off again even if the flush throws.
     */
    public void finishEncoding()
    {
        try {
      		this.capturing = true;
      		this.digestBuffer.clear();
      		flushBuffer(true);
        }
        finally
        {
      		this.capturing = false;
        }
    }
  
    /**
     * Uses the same capture rule as finishEncoding, applied to one decode pass.
     */
    public void finishDecoding() 
    {
        try
        {
          this.capturing = true;
          this.digestBuffer.clear();
          decodeInput();
        } finally {
          this.capturing = false;
        }
    }
}
