/*
 * Turns resource descriptors into decoded ResourceLists cached in an ObjectRegistry: the registry
 * is checked first, then a bundled class-path file or a record store. Entries that cannot be
 * obtained are pinned, listed as missing once, and passed to GameManager.sendRequest. loadAll
 * brings a registry in line with a wanted list while updating progress, and saveResource writes
 * fetched bytes to the store. All callers share the single instance from getInstance().
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import com.zalvetor.engine.GameManager;

public final class ResourceLoader 
{

	private Storage recordStore;
	public int progress = 0;
	/**
	 * Counts consecutive saveResource failures; it is cleared on success or after a store reset.
	 */
	private int failCount = 0;
	private Vector missingResources;
	private static ResourceLoader instance;
	private String basePath = "";
	
    public static ResourceLoader getInstance()
    {
		if(instance == null)		{
			instance = new ResourceLoader();
			instance.recordStore = new RecordStoreCache();
			instance.recordStore.setWidth(0x80000);
            instance.recordStore.setHeight(0x19000);			
		}
		return instance;
    }
    
	/**
	 * Checks the registry first, then storage, and registers a loaded result so the next call
	 * returns it from the registry. Null means the resource is not available now; for an absent
	 * store entry or a decode failure, it has also been queued as missing.
	 */
	public final ResourceList loadResource(ObjectRegistry cache, ItemStack info)
    {
		ResourceList resource;
		
		resource = cache.find(info);
        if(resource != null)
            return resource;
		
		resource = loadFromStorage(cache, info);
        if(resource != null)		{
            cache.register(info, resource);
			return resource;
        } else {
			return null;
        }
		
		
    }
	
    /**
     * Works like loadResource but decodes bytes the caller supplies; a decode failure pins the
     * entry and queues it as missing.
     */
    public final ResourceList loadResourceWithData(ObjectRegistry cache, ItemStack info, byte resourceData[])
	{
		
		ResourceList resource = cache.find(info);
        if(resource != null)
            return resource;
		resource = ObjectDecoder.decode(cache, info, resourceData);
        if(resource != null)
        {
            cache.register(info, resource);
            return resource;
        }
        else
        {
			cache.pin(info);
            addMissingResource(info);
            return null;
        }
				
	}
	
    /**
     * Unregisters what cache.excluding returns for the wanted list, then loads each wanted entry
     * the registry lacks. After each load, progress is i * 100 / j, so 4 entries give 25, 50, 75
     * and 100. The final assignment also covers an empty list, where no division runs.
     */
    public final void loadAll(ObjectRegistry cache, DataList resources)
	{
		DataList resources1 = cache.excluding(resources);
		DataList resources2 = new DataList();
		
		for (resources.reset(); resources.hasNext();)
        {
            ItemStack info = (ItemStack)resources.next();
            if(!cache.contains(info))
                resources2.add(info);
        }

        resources.reset();
        resources = resources2;
        for(; resources1.hasNext(); cache.unregister((ItemStack)resources1.next()));
        int i = 0;
        int j = resources.size();
        for(; resources.hasNext(); progress = (i * 100) / j)
        {
            loadResource(cache, (ItemStack)resources.next());
            i++;
        }

        progress = 100;
		
	}
	
	/**
	 * Only types 1, 2, 3 and 8 are read; other types return null and are not queued. With a count
	 * of at most 1, a bundled file is tried before the record store; a larger count uses only the
	 * store.
	 */
	private ResourceList loadFromStorage(ObjectRegistry cache, ItemStack info)
	{
		byte blobData[] = null;
		switch (info.type)
		{
		default:
		case 0: // '\0'
		case 4: // '\004'
		case 5: // '\005'
		case 6: // '\006'
		case 7: // '\007'
			break;
			
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 8: // '\b'
			if(info.count <= 1)		{
				InputStream b = loadBlobFromFile((new StringBuffer()).append(info.name).toString());
				if(b == null)		{
					 recordStore.open("Game1_v1.0", true, false);
					if(recordStore.hasBlob(info))
			              blobData = recordStore.readBlob(info);
					else			{
						cache.pin(info);
						addMissingResource(info);
					}
					recordStore.isReady();	
					
				} else 			{
					try 
	                {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Copies the stream in 1024-byte chunks. An exception is logged and leaves
						// blobData null, so null is returned without queuing.
						byte buf[] = new byte[1024];
						int length;
						while((length = b.read(buf)) != -1)
							out.write(buf, 0, length);
						b.close();
						blobData = out.toByteArray();
	                }
	                catch(Exception e) {
	                    new StringBuffer().append("getSerializeObject异常：").append(info.name).toString();
	                    GameUtils.logException(e);
	                }		
				}
				
			}else			{
				recordStore.open("Game1_v1.0", true, false);
				if(recordStore.hasBlob(info))
		              blobData = recordStore.readBlob(info);
				else			{
					cache.pin(info);
					addMissingResource(info);	
				}
				recordStore.isReady();
			}					
			break;	
		}
		
		if(blobData != null)		{
			ResourceList resource = ObjectDecoder.decode(cache, info, blobData);
            if(resource != null) {
				
                return resource;
            } else 			{
				cache.pin(info);
                addMissingResource(info);	                
                return null;
            }
		} else			return null;
    }
	
	/**
	 * Stores types 1, 2 and 3 only. Errors are logged, not thrown. A success clears failCount, and
	 * the 11th failure in a row resets the store and the count.
	 */
	public final void saveResource(ItemStack resInfo, byte data[] )
	{
		try
		{
			switch (resInfo.type)
            {
            case 0: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            default:
                break;

            case 1: 
            case 2: 
            case 3: 
                recordStore.open("Game1_v1.0", true, false);
                recordStore.writeBlob(resInfo, data);
                recordStore.isReady();
                failCount = 0;
                break;
            }
		}
		catch (Exception e)
		{
			failCount++;
            if(failCount > 10)            {
                recordStore.reset();
                failCount = 0;
            }
            GameUtils.logException(e);	
		}
	}
	
	private InputStream loadBlobFromFile(String resourceName)		{	
	      InputStream in = getClass().getResourceAsStream(new StringBuffer(basePath).append(resourceName).toString());                              
	      return in;
   }
	
    /**
     * Lets the entry be queued, and so requested, again after a later failure.
     */
    public final void removeMissing(ItemStack info)
    {
		missingResources.removeElement(info);
	}
	
	/**
	 * Skips entries already listed (Vector.contains, so by equals), so each one is requested only
	 * once while it stays listed.
	 */
	private void addMissingResource(ItemStack info)
	{
		if(missingResources.contains(info))
            return;
        (new StringBuffer()).append("添加缺失资源的URL=").append(info.name).toString();
        missingResources.addElement(info);
        if(info != null) {
			GameManager.getInstance().sendRequest(info);
        }
    }
	
    public final int getMissingCount()
    {
		return missingResources.size();
    }
    	
    private ResourceLoader()
    {
		new DataList();
		missingResources = new Vector();
    }


}
