package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the state of numbered iterator slots.
 */
class IteratorRegistry {
	/**
	 * Slot states. Indexes stay stable because entries are never removed, only replaced wholesale
	 * by clearSlots.
	 */
	private static int IN_USE = 1;
	private static int RETIRED = 2;
	private static int IDLE = 3;

	private Object lock = new Object();
	private List<Integer> slots = new ArrayList<Integer>();

	/**
	 * Constructor.
	 */
	public IteratorRegistry() {
	}

	/**
	 * Gets the ids of all idle slots and marks those slots as retired.
	 */
	public ArrayList<String> collectIdleIds() {
		// Retired slots are skipped by acquireSlot until retireSlots turns them idle again.
		ArrayList<String> result = new ArrayList<String>();

		synchronized (lock) {
			for (int i = 0; i < slots.size(); i++) {
				if (slots.get(i) == IDLE) {
					result.add(StringUtils.indexToString(i));
					slots.set(i, RETIRED);
				}
			}
		}

		return result;
	}

	/**
	 * Reuses the first IDLE slot, or adds a new slot, and marks it in use.
	 */
	public int acquireSlot() {
		int result = -1;

		synchronized (lock) {
			for (int i = 0; i < slots.size(); i++) {
				if (slots.get(i) == IDLE) {
					result = i;
					break;
				}
			}

			// No idle slot was found, so the list grows by one and the new index is its size minus
			// one.
			if (result < 0) {
				slots.add(IN_USE);
				result = slots.size() - 1;
			} else {
				slots.set(result, IN_USE);
			}

			return result;
		}
	}

	/**
	 * Release the specified slot
	 */
	public void releaseSlot(int index) throws SqlException {
		synchronized (lock) {
			if (index < 0 || index >= slots.size())
				throw ExceptionFactory.create("RSBIterator", "Should not happen.", new Object[0]);

			slots.set(index, IDLE);
		}
	}

	/**
	 * Marks all retired slots as idle again.
	 */
	public void retireSlots() {
		synchronized (lock) {
			for (int i = 0; i < slots.size(); i++) {
				if (slots.get(i) == RETIRED) {
					slots.set(i, IDLE);
				}
			}
		}
	}

	public void clearSlots() {
		synchronized (lock) {
			// Indexes handed out before this call fall out of range, so releasing them throws.
			slots = new ArrayList<Integer>();
		}
	}
}
