package DortaVio;

import java.nio.ByteBuffer;

/**
 * Block of memory that records are stored in, read and written at byte offsets.
 */
class MemoryBuffer {

  private final ByteBuffer memory;

  public MemoryBuffer(int size) {
    memory = ByteBuffer.allocate(size);
  }

  public int size() {
    return memory.capacity();
  }

  public long readLong(int offset) {
    return memory.getLong(offset);
  }

  public void writeLong(int offset, long value) {
    memory.putLong(offset, value);
  }

  public int readInt(int offset) {
    return memory.getInt(offset);
  }

  public void writeInt(int offset, int value) {
    memory.putInt(offset, value);
  }
}
