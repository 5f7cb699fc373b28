/*
 * Holds a fixed-capacity list of ints (128 by default) that is added to at the end and removed
 * from the front, so items leave in first-in, first-out order. Calls report 0 on success and 1 on
 * failure.
 */
package DortaVio;

class IntStack {

    private int capacity = 128;
    private int[] items = null;
    private int size = 0;
    private int flags = 0;
    public StackCallback callback;

    IntStack() {
        this.items = new int[this.capacity];
    }

    /**
     * Returns 1 without storing the item once size reaches capacity.
     */
    public int push(int item) {
        if (this.size < this.capacity) {
            this.items[this.size] = item;
            this.size++;
            return 0;
        }
        return 1;
    }

    /**
     * Removes only when the given item equals the front element, then shifts the rest down by one.
     * With items [7, 9], remove(9) returns 1, and remove(7) leaves [9].
     */
    public int remove(int item) {
        if (this.size <= 0 || this.items[0] != item) {
            return 1;
        }
        for (int i = 1; i < this.size; i++) {
            this.items[i - 1] = this.items[i];
        }
        this.size--;
        return 0;
    }

    int peek() {
        return this.size > 0 ? this.items[0] : -1;
    }

    boolean isFull() {
        return this.size == this.capacity;
    }

    int getSize() {
        return this.size;
    }

    int getFlags() {
        return this.flags;
    }

    int setFlags(int flags) {
        this.flags = flags;
        return 0;
    }

    /**
     * The array grows only when the new capacity is larger; a smaller capacity keeps the array and
     * only lowers the push limit.
     */
    int setCapacity(int capacity) {
        if (capacity > this.items.length) {
            this.items = java.util.Arrays.copyOf(this.items, capacity);
        }
        this.capacity = capacity;
        return 0;
    }
}
