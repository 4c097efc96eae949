/*
 * A growable object list backed by an array whose live elements are items[0..size). add and insert
 * grow the array by the growth step when it is full, and removeAt shifts later elements left and
 * clears the freed slot. get and removeAt reject indices outside 0 to size-1 with
 * ArrayIndexOutOfBoundsException. indexOf matches with equals, or by identity with null when the
 * target is null. No method is synchronized.
 */
package unnamed;

public final class ObjectList {
    /**
     * Only the starting array length; growth changes items.length but not this field.
     */
    private int capacity;
    /**
     * Number of slots added each time the array fills.
     */
    private int growth;
    private Object[] items;
    private int size;

    public ObjectList() {
        super();
        this.capacity = 10;
        this.growth = 10;
        this.items = new Object[this.capacity];
    }

    public ObjectList(int capacity, int growth) {
        super();
        this.capacity = capacity;
        this.growth = growth;
        this.items = new Object[this.capacity];
    }

    public final void add(Object item) {
        this.ensureCapacity(this.size + 1);
        // Because of this length check, add drops the item instead of throwing when the array
        // could not grow, for example when growth is 0 and the list is full.
        if (this.items.length > this.size) {
            this.items[this.size++] = item;
        }
    }

    public final int indexOf(Object target) {
        int i = 0;
        if (target == null) {
            while (i < this.size) {
                if (this.items[i] == null) {
                    return i;
                }
                ++i;
            }
        } else {
            while (i < this.size) {
                if (target.equals(this.items[i])) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    public final boolean contains(Object target) {
        int n;
        if (this.indexOf(target) != -1) {
            n = 1;
        }
        else {
            n = 0;
        }
        return n != 0;
    }

    public final void removeAt(int index) {
        // Removing index 2 from 5 elements copies the 2 elements at indices 3 and 4 down to 2 and
        // 3, clears slot 4 and leaves a size of 4.
        if (index < this.size && index >= 0) {
            int num;
            if ((num = this.size - index - 1) > 0) {
                System.arraycopy(this.items, index + 1, this.items, index, num);
            }
            --this.size;
            this.items[this.size] = null;
            return;
        }
        throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.size).append(" or ").append(index).append(" < 0").toString());
    }

    public final void clear() {
        // Only the used slots are cleared, and the array keeps its current length.
        for (int i = 0; i < this.size; ++i) {
            this.items[i] = null;
        }
        this.size = 0;
    }

    public final Object get(int index) {
        if (index < this.size && index >= 0) {
            return this.items[index];
        }
        throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(this.size).append(" or ").append(index).append(" < 0").toString());
    }

    // Always replaces the first element; the index argument is not used
    public final void setFirst(Object obj, int n) {
        // Prints a message and throws only when the list is empty; the exception always reports
        // index 0.
        if (0 < this.size) {
            this.items[0] = obj;
        }
        else {
            System.out.println(new StringBuffer().append("ERRIndex = ").append(0).toString());
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(0).append(" >= ").append(this.size).append(" or ").append(0).append(" < 0").toString());
        }
    }

    /**
     * No bounds check is made, so the index should lie in 0 to size; elements from the index on
     * shift right by one, so inserting x at 1 into [a, b] gives [a, x, b].
     */
    public final void insert(Object item, int index) {
        this.ensureCapacity(this.size + 1);
        for (int i = this.size; i > index; --i) {
            this.items[i] = this.items[i - 1];
        }
        this.items[index] = item;
        ++this.size;
    }

    public final int size() {
        return this.size;
    }

    private void ensureCapacity(int minCapacity) {
        // Grows by exactly one growth step, which is enough because every caller needs only one
        // more slot.
        if (minCapacity > this.items.length) {
            Object[] newItems = new Object[this.items.length + this.growth];
            System.arraycopy(this.items, 0, newItems, 0, this.items.length);
            this.items = newItems;
        }
    }
}
