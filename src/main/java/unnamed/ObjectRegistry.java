package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of decoded resources for one scope (the scene loader, the secondary loader, the login
 * session), keyed by ItemStack. ResourceLoader fills it. A key whose data is still being downloaded
 * is pinned; when the data arrives replaceKey hands the new resource to every registered resource
 * that lists the key.
 */
public class ObjectRegistry
{
	private Hashtable entries = new Hashtable();
	private Vector pinned = new Vector();

	public ObjectRegistry()
	{
	}

	public final synchronized ResourceList find(ItemStack key)
	{
		if (key == null)
			return null;
		return (ResourceList) entries.get(key);
	}

	/**
	 * Stores the resource under its key and records the key on the resource. A registered key is
	 * no longer pending.
	 */
	public final synchronized void register(ItemStack key, ResourceList resource)
	{
		if (key == null || resource == null)
			return;
		resource.key = key;
		entries.put(key, resource);
		pinned.removeElement(key);
	}

	/**
	 * Marks the key as missing: its data has been requested and is not here yet.
	 */
	public final synchronized void pin(ItemStack key)
	{
		if (key != null && !pinned.contains(key))
			pinned.addElement(key);
	}

	public final synchronized boolean isPinned(ItemStack key)
	{
		return pinned.contains(key);
	}

	/**
	 * Puts the downloaded resource in place of the pinned key and passes it to every registered
	 * resource that lists the key. A null resource (the data did not decode) leaves the key pinned.
	 */
	public final void replaceKey(ItemStack key, ResourceList resource)
	{
		if (resource == null)
			return;
		Vector holders = new Vector();
		synchronized (this)
		{
			register(key, resource);
			for (Enumeration e = entries.elements(); e.hasMoreElements();)
			{
				ResourceList holder = (ResourceList) e.nextElement();
				if (holder != resource && holder.hasResource(key))
					holders.addElement(holder);
			}
		}
		for (int i = 0; i < holders.size(); i++)
			((ResourceList) holders.elementAt(i)).onResourceLoaded(key, resource);
	}

	public final synchronized boolean contains(ItemStack key)
	{
		return entries.containsKey(key);
	}

	public final synchronized void unregister(ItemStack key)
	{
		if (key == null)
			return;
		entries.remove(key);
		pinned.removeElement(key);
	}

	/**
	 * Returns the registered keys that are not in the list, rewound for reading.
	 */
	public final synchronized DataList excluding(DataList keep)
	{
		DataList result = new DataList();
		for (Enumeration e = entries.keys(); e.hasMoreElements();)
		{
			ItemStack key = (ItemStack) e.nextElement();
			if (!keep.contains(key))
				result.add(key);
		}
		result.reset();
		return result;
	}

	/**
	 * True when a registered resource other than the holder lists the key among its resources.
	 */
	public final synchronized boolean isKeyUsedByOther(ResourceList holder, ItemStack key)
	{
		if (key == null)
			return false;
		for (Enumeration e = entries.elements(); e.hasMoreElements();)
		{
			ResourceList other = (ResourceList) e.nextElement();
			if (other != holder && other.hasResource(key))
				return true;
		}
		return false;
	}

	/**
	 * Releases the resource registered under the key and drops the key.
	 */
	public final void release(ItemStack key)
	{
		ResourceList resource = find(key);
		unregister(key);
		if (resource != null)
			resource.release();
	}

	/**
	 * Releases every registered resource and empties the registry.
	 */
	public final void destroyAll()
	{
		Vector all = new Vector();
		synchronized (this)
		{
			for (Enumeration e = entries.elements(); e.hasMoreElements();)
				all.addElement(e.nextElement());
			entries.clear();
			pinned.removeAllElements();
		}
		for (int i = 0; i < all.size(); i++)
			((ResourceList) all.elementAt(i)).release();
	}
}
