package DortaVio;

/**
 * Delegates to {@link ByteUtil}.
 * 
 *
 */
class UnsafeLongAccessor extends BufferCodec {

	@Override
	public void writeBlock(long srcAddress, byte[] dest, int destOffset, int length) {
		ByteUtil.writeBlock(srcAddress, dest, destOffset, length);
	}

	@Override
	public long computeChecksum(byte[] var, int startAt, int count) {
		return ByteUtil.computeChecksum(var, startAt, count);
	}
}
