/*
 * Abstract store that subclasses open by name with writable and create flags, report readiness,
 * read, write and test blobs keyed by ItemStack, and reset; width and height are set through final
 * setters.
 */
package unnamed;

public abstract class Storage {
	protected int width;
	protected int height;

	public abstract boolean open(String filename, boolean writable, boolean create);

	public abstract boolean isReady();

	public final void setWidth(int val) {
		width = val;
	}

	public final void setHeight(int val) {
		height = val;
	}

	public abstract byte[] readBlob(ItemStack item);

	public abstract void writeBlob(ItemStack item, byte[] data);

	public abstract boolean hasBlob(ItemStack item);

	public abstract void reset();
}
