/*
 * Builds a resource object from raw bytes. The item's type picks the class (1, 2, 3, 4, 6 or 8),
 * and that object reads itself from a DataInputStream over the data, using the registry passed in.
 * Any exception is logged and null is returned.
 */
package unnamed;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.LoadedResource;
import com.zalvetor.engine.TileMap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ObjectDecoder
{
	public static final ResourceList decode(ObjectRegistry objectregistry,
			ItemStack item, byte[] data)
	{
		ResourceList object = null;
		// Types 5 and 7, and any unlisted value, leave object null, so load() throws and the
		// method returns null through the catch.
		switch (item.type)
		{
		case 1:
			object = new ImageResource();
			break;

		case 2:
			object = new LoadedResource();
			break;

		case 3:
			object = new TileMap();
			break;

		case 4:
			object = new Actor();
			break;

		case 6:
			object = new ActorSprite();
			break;

		case 8:
			object = new BattleScene();
			break;
		case 5:
		case 7:
		}
		try
		{
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
					data);
			DataInputStream datainputstream = new DataInputStream(
					bytearrayinputstream);
			object.load(objectregistry, datainputstream);
			datainputstream.close();
			bytearrayinputstream.close();
			return object;
		}
		catch (Exception exception)
		{
			(new StringBuffer()).append("type : ").append(item.type).toString();
			(new StringBuffer()).append("url : ").append(item.name).toString();
			GameUtils.logException(exception);
		}
		return null;
	}

	private ObjectDecoder()
	{
	}
}
