package DortaVio;

/**
 * Position of a record: its memory buffer and offset.
 */
class RecordPointer {

  private final MemoryBuffer store;
  private final int offset;

  public RecordPointer(MemoryBuffer store, int offset) {
    this.store = store;
    this.offset = offset;
  }

  public MemoryBuffer getStore() {
    return store;
  }

  public int getOffset() {
    return offset;
  }
}
