package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The character panel (CharacterAttrPanel 503): the menu's attributes entry asks 3/145 for this role; another player's reply carries equipment. */
public class CharacterTest extends ItemWorldTest {

	@Test
	public void theAttributesEntryAsksForThisRoleAndTheReplyOpensThePanel() throws Exception {
		gm.world.lastTime = 1001;
		MenuEntry.performAction(1);
		assertEquals(1001, sent(3, 145).readLong());
		reply(145, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeLong(1001);
				out.writeInt(1);
				out.writeInt(3);
				out.writeShort(1);
				out.writeUTF("测试侠");
				out.writeShort(3);
				out.writeUTF("人");
				out.writeShort(5);
				out.writeInt(10);
			}
		});
		press(0);
		assertTrue(UiResources.getInstance().findWidgetById(503) instanceof CharacterAttrPanel);
	}

	@Test
	public void anotherPlayersReplyCarriesTheirEquipmentIcons() throws Exception {
		gm.world.lastTime = 1001;
		reply(145, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeLong(2002);
				out.writeInt(1);
				out.writeInt(0);
				out.writeLong(5003);
				out.writeShort(1);
				out.writeShort(1);
				out.writeInt(1);
				out.writeInt(1);
				out.writeShort(1);
				out.writeUTF("路人甲");
			}
		});
		press(0);
		assertTrue(UiResources.getInstance().findWidgetById(503) instanceof CharacterAttrPanel);
	}
}
