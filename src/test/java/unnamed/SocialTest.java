package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Friends, blacklist and enemies (SocialPage): list pages, adding by name, a friend request, deleting. */
public class SocialTest extends FormTest {

	/** A friend as the list reply (429, type 0) carries it: offline, then level and rarity. */
	private void friendList(final long id, final String name) throws IOException {
		reply(429, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(1);
				out.writeInt(1);
				out.writeByte(1);
				out.writeLong(id);
				out.writeUTF(name);
				out.writeByte(0);
				out.writeByte(1);
			}
		});
	}

	/** The added entry (420 state 1): type, id, name, race, level, class bytes. */
	private void added(final int type, final long id, final String name) throws IOException {
		reply(420, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeByte(type);
				out.writeLong(id);
				out.writeUTF(name);
				out.writeByte(1);
				out.writeInt(1);
				out.writeShort(1);
				out.writeByte(1);
			}
		});
	}

	@Test
	public void friendAddedByNameJoinsTheListAndIsDeleted() throws Exception {
		SocialPage.showFriendMenu();
		press(49);
		DataInputStream req = sent(5, 429);
		assertEquals(0, req.readByte());
		assertEquals(0, req.readInt());
		friendList(100, "ann");
		assertEquals(1, gm.pendingMessages.size());
		press(49);
		Form form = (Form) current();
		((TextField) form.get(0)).setString("bob");
		command(form, commandAt(form, 0));
		req = sent(5, 433);
		assertEquals(0, req.readByte());
		assertEquals("bob", req.readUTF());
		added(0, 101, "bob");
		assertEquals(2, gm.pendingMessages.size());
		press(-5);
		press(54);
		req = sent(5, 422);
		assertEquals(0, req.readByte());
		reply(422, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeByte(0);
				out.writeLong(100);
			}
		});
		assertEquals(1, gm.pendingMessages.size());
		assertEquals("bob", ((ShopItem) gm.pendingMessages.elementAt(0)).title);
	}

	@Test
	public void friendRequestIsConfirmedWith421() throws Exception {
		reply(421, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("cat wants to be your friend");
				out.writeLong(200);
				out.writeUTF("cat");
				out.writeByte(1);
				out.writeInt(3);
				out.writeShort(0);
			}
		});
		press(-5);
		DataInputStream req = sent(5, 421);
		assertEquals(1, req.readByte());
		assertEquals(200, req.readLong());
	}

	@Test
	public void enemyListPageIsReadAndItsMenuAnswersLocateAndDeleteTheEnemy() throws Exception {
		SocialPage.showFriendMenu();
		press(50);
		DataInputStream req = sent(5, 452);
		assertEquals(0, req.readShort());
		reply(452, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(0);
				out.writeByte(0);
				out.writeShort(1);
				out.writeShort(0);
				out.writeShort(1);
				out.writeLong(300);
				out.writeUTF("foe");
				out.writeByte(0);
				out.writeUTF("10");
				out.writeByte(0);
			}
		});
		assertEquals("foe", ((ShopItem) gm.pendingMessages.elementAt(0)).title);
		press(-5);
		press(50);
		assertEquals(300, sent(5, 454).readLong());
		reply(454, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeUTF("town");
				out.writeUTF("foe");
			}
		});
		assertEquals("foe当前所在的位置： town", LoginScreenTest.field(UiResources.getInstance().findWidgetById(102), "text"));
		press(-5);
		press(-5);
		press(53);
		assertEquals(300, sent(5, 455).readLong());
		// the answer comes with the list no longer open: 455 is the enemy list's, whatever is open
		UiResources.getInstance().removeWidget(UiResources.getInstance().findWidgetById(612));
		reply(455, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeLong(300);
			}
		});
		assertEquals(0, gm.pendingMessages.size());
	}
}
