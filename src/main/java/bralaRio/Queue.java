package bralaRio;

/**
 * A growable row of slots. Removing an element only empties its slot, so the indices of the
 * others stay valid while the worksheet walks the row; shuffle packs the row again.
 */
class Queue {
	private Object[] slots;
	private final int increment;
	private int used;	// slots in use, the empty ones among them included

	Queue(int initialCapacity, int increment) {
		slots = new Object[initialCapacity];
		this.increment = increment;
	}

	synchronized void addElement(Object element) {
		if (used == slots.length) {
			Object[] larger = new Object[slots.length + increment];
			System.arraycopy(slots, 0, larger, 0, used);
			slots = larger;
		}
		slots[used++] = element;
	}

	synchronized Object elementAt(int index) {
		return slots[index];
	}

	/** The index of the last slot in use, -1 when there is none. */
	synchronized int lastElement() {
		return used - 1;
	}

	/** The number of slots that hold an element. */
	synchronized int elementCount() {
		int count = 0;
		for (int i = 0; i < used; i++)
			if (slots[i] != null) count++;
		return count;
	}

	synchronized boolean isEmpty() {
		return elementCount() == 0;
	}

	synchronized void removeElement(Object element) {
		for (int i = 0; i < used; i++)
			if (slots[i] == element) slots[i] = null;
	}

	/** Moves the elements to the front, in their order, and gives up the empty slots. */
	synchronized void shuffle() {
		int packed = 0;
		for (int i = 0; i < used; i++)
			if (slots[i] != null) slots[packed++] = slots[i];
		for (int i = packed; i < used; i++)
			slots[i] = null;
		used = packed;
	}

	synchronized void removeAllElements() {
		for (int i = 0; i < used; i++)
			slots[i] = null;
		used = 0;
	}
}
