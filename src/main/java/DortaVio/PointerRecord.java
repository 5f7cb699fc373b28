/*
 * A record that keeps its long value in a field, or, when it has a MemoryBuffer, reads and writes
 * that value at byte 8 of its slot.
 */
package DortaVio;

class PointerRecord extends MemoryRecord {

  private PointerRecord prev;
  private PointerRecord next;
  private long value;

  public PointerRecord(MemoryBuffer store, int ptr) {
    super(store, ptr);
  }

  public PointerRecord() {}

  public long getValue() {
    if (store == null) {
      return value;
    } else {
      return store.readLong(offset + 8);
    }
  }

  public void setValue(long val) {
    if (store == null) {
      value = val;
    } else {
      store.writeLong(offset + 8, val);
    }
  }

  public static RecordPointer toPointer(PointerRecord target) {
    return new RecordPointer(target.store, target.offset);
  }

  public int advance(int records) {
    // Each slot spans 16 bytes (4+4+8), so advance(3) moves the offset forward 48 bytes and
    // returns the new offset.
    offset += (records * (4 + 4 + 8));
    return offset;
  }
}
