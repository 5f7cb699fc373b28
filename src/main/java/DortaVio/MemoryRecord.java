package DortaVio;

/**
 * Base of the records that live either in a memory buffer, at an offset, or in the
 * object itself when there is no buffer.
 */
class MemoryRecord {

  /** The buffer the record lives in, or null. */
  protected MemoryBuffer store;

  /** Offset of the record in the buffer. */
  protected int offset;

  public MemoryRecord(MemoryBuffer store, int offset) {
    this.store = store;
    this.offset = offset;
  }

  public MemoryRecord() {
  }
}
