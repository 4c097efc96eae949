/*
 * Keeps an ordered list of ItemStack objects with one shared cursor; reset() rewinds that cursor,
 * and hasNext() and next() walk it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class DataList
{
	public DataList()
	{
		items = new Vector<ItemStack>();
		iterator = items.elements();
	}
	
	public final void reset()
	{
		iterator = items.elements();
	}
	
	public final void add(ItemStack object)
	{
		items.addElement(object);
	}
	
	/**
	 * Appends each entry of the other list that is not already here, comparing with equals()
	 * through Vector.contains. Existing order is kept and duplicates are skipped. Both cursors are
	 * rewound first, and the other list's cursor ends exhausted.
	 */
	public final void merge(DataList datalist)
	{
		reset();
		datalist.reset();
		while (datalist.hasNext())
		{
			ItemStack object = datalist.next();
			if (!contains(object))
			{
				(new StringBuffer()).append("add head : ").append(object.name)
						.toString();
				add(object);
			}
		}
	}
	
	public final boolean hasNext()
	{
		return iterator.hasMoreElements();
	}
	
	public final ItemStack next()
	{
		return iterator.nextElement();
	}
	
	public final boolean contains(ItemStack object)
	{
		return items.contains(object);
	}
	
	public final int size()
	{
		return items.size();
	}
	
	public final void clear()
	{
		items.removeAllElements();
		reset();
	}
	
	private Vector<ItemStack> items;
	private Enumeration<ItemStack> iterator;
}
