/*
 * Implements both BufferCodec operations by passing each call's arguments unchanged to StringUtils
 * helpers.
 */
package DortaVio;

/**
 * Delegates to {@link StringUtils}.
 * 
 *
 */
class UnsafeLongAccessor extends BufferCodec {

	@Override
	public void writeBlock(long srcAddress, byte[] dest, int destOffset, int length) {
		StringUtils.writeUnsigned(srcAddress, dest, destOffset, length);
	}

	@Override
	public long computeChecksum(byte[] var, int startAt, int count) {
		// The result is whatever StringUtils.readLong returns for the given range.
		return StringUtils.readLong(var, startAt, count);
	}
}
