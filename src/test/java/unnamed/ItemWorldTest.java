package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;

/** A role in the world scene (FormTest: its forms can be filled; BattleScene routes the replies) with a bag as the server sends it (6000): a stack of 5 usable
 * potions (slot 0), 6 gems (slot 1), a sword with a red gem in one of two holes (slot 2). */
public abstract class ItemWorldTest extends FormTest {

	@Before
	public void fillBag() throws Exception {
		// the bag as the server sends it (6000): a usable stack, a gem, a sword with a red gem in one of two holes
		reply(6000, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeInt(3);
				item(out, 0, "hp1", 3, 0, 5, null);
				item(out, 1, "gem1", 3, 3, 6, null);
				item(out, 2, "sw2", 1, 1, 1, new int[] { 1, 1, 0, 0 });
			}
		});
	}

	/** Item2.read's layout: a bag item, usable, sellable and tradable; equipment (sellable, tradable) with gem holes (level, filled). */
	static void item(DataOutputStream out, int slot, String key, int type, int subType, int count, int[] holes) throws IOException {
		out.writeByte(0);
		out.writeInt(slot);
		out.writeUTF(key);
		out.writeLong(5000 + slot);
		out.writeByte(type);
		out.writeByte(subType);
		out.writeShort(count);
		out.writeUTF(key);
		out.writeUTF("");
		out.writeShort(1);
		out.writeShort(1);
		out.writeLong(10);
		out.writeUTF("");
		out.writeByte(0);
		out.writeInt(holes == null ? 38 : 6);
		out.writeByte(0);
		if (holes == null) {
			out.writeByte(3);
			return;
		}
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(holes.length / 2);
		for (int i = 0; i < holes.length; i++) {
			out.writeByte(holes[i]);
		}
		out.writeShort(80);
		out.writeShort(100);
	}

	/** True when the client has sent no request of this type. */
	protected boolean notSent(int type) throws Exception {
		java.lang.reflect.Field f = NetworkThread.class.getDeclaredField("inbox");
		f.setAccessible(true);
		java.util.Vector inbox = (java.util.Vector) f.get(socket);
		for (int i = 0; i < inbox.size(); i++) {
			byte[] frame = (byte[]) inbox.elementAt(i);
			if (new java.io.DataInputStream(new java.io.ByteArrayInputStream(frame, 2, 4)).readInt() == type) {
				return false;
			}
		}
		return true;
	}
}
