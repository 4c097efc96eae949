package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The world scene's jobs: NPCs the server lists and talking to them, the two menus, the map. */
public class WorldSceneTest extends WorldTest {

	private BaseScreen top() {
		return (BaseScreen) UiResources.getInstance().widgets.lastElement();
	}

	/** The scene's NPC template (/ac/npc.ac), read as GameScene.load reads it: its animation, flags and boxes. */
	private void npcTemplate() throws IOException {
		java.io.ByteArrayOutputStream ac = new java.io.ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(ac);
		out.writeShort(1); out.writeByte(2); out.writeUTF("heim_dk_r_1"); out.writeInt(1);
		out.write(new byte[] { 0, 0, 0, 12, 0, -1, -8, -1, -16, 0, 16, 0, 16, -1, -16, -1, -48, 0, 32, 0, 48, 0 });
		ActorSprite template = new ActorSprite();
		template.load(gm.sceneLoader, new DataInputStream(new java.io.ByteArrayInputStream(ac.toByteArray())));
		gm.sceneLoader.register(new ItemStack(6, "/ac/npc.ac", 1), template);
	}

	/** The units reply (1006): id 2001, an NPC of camp 3 at (x, 150). */
	private void listNpc(final int x) throws IOException {
		reply(1006, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1);
			out.writeLong(2001); out.writeByte(1); out.writeUTF("npc"); out.writeUTF("村长"); out.writeByte(3); out.writeShort(x); out.writeShort(150);
		}});
	}

	/** The arrow keys walk the role; its places go out in 3001 {byte state, byte n, n x (short x, short y)}. */
	@Test
	public void arrowKeysWalkAndSendPositions() throws Exception {
		press(-4);
		press(-4);
		DataInputStream req = sent(4, 3001);
		req.readByte();
		int n = req.readByte();
		int x = 0;
		for (int i = 0; i < n; i++) {
			x = req.readShort();
			req.readShort();
		}
		assertTrue(x > 160);
	}

	/** The units reply puts an NPC on the map; FIRE on it asks for its dialog (509), whose function sends its request with its key. */
	@Test
	public void listedNpcAppearsAndFireTalksToIt() throws Exception {
		npcTemplate();
		listNpc(120);
		BattleUnit npc = ((BattleScene) gm.scene).findActor(2001);
		assertEquals("村长", npc.roleName);
		gm.world.target = npc;
		press(-5);
		assertEquals(2001, sent(4, 509).readLong());
		reply(509, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1); out.writeUTF("村长"); out.writeUTF("少侠好"); out.writeUTF("");
			out.writeByte(0);
			out.writeByte(1); out.writeUTF("传送"); out.writeInt(602); out.writeUTF("kunl_ylc");
		}});
		assertTrue(top() instanceof ScrollTextPanel);
		press(-5);
		assertEquals("kunl_ylc", sent(4, 602).readUTF());
	}

	/** An NPC's talk of pages (556 {key, markup}) shows in DialogMenuPanel; after its last page the key goes back in 556. */
	@Test
	public void talkPagesEndWithTheirKey() throws Exception {
		reply(556, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeUTF("end");
			out.writeUTF("<dialog name=村长>一</dialog><dialog name=村长>二</dialog>");
		}});
		assertTrue(top() instanceof DialogMenuPanel);
		press(-5);
		press(-5);
		assertEquals("end", sent(4, 556).readUTF());
		assertFalse(top() instanceof DialogMenuPanel);
	}

	/** A unit listed again walks to its new place. */
	@Test
	public void listedUnitWalksToItsNewPlace() throws Exception {
		npcTemplate();
		listNpc(120);
		listNpc(150);
		BattleUnit npc = ((BattleScene) gm.scene).findActor(2001);
		for (int i = 0; i < 10; i++) {
			press(0);
		}
		assertEquals(150, npc.posX);
	}

	/** A drop listed beside the role is picked up (5215 {long id}); the answer puts its item in the bag. */
	@Test
	public void dropBesideTheRoleIsPickedUp() throws Exception {
		npcTemplate();
		reply(1006, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1);
			out.writeLong(4001); out.writeByte(7); out.writeUTF("npc"); out.writeUTF("金疮药"); out.writeByte(3); out.writeShort(168); out.writeShort(196);
		}});
		press(0);
		press(0);
		assertEquals(4001, sent(4, 5215).readLong());
		reply(5215, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1); out.writeUTF(""); out.writeInt(1);
			out.writeByte(0); out.writeInt(3); out.writeUTF("hp1"); out.writeLong(5009); out.writeByte(3); out.writeByte(0); out.writeShort(1);
			out.writeUTF("金疮药"); out.writeUTF(""); out.writeShort(1); out.writeShort(1); out.writeLong(10); out.writeUTF(""); out.writeByte(0); out.writeInt(38); out.writeByte(0); out.writeByte(3);
		}});
		assertNotNull(PlayerRole.findItemByKey((byte) 0, 5009));
	}

	/** A guide step waits for the right soft key, then the menu's guide page opens the bag with FIRE. */
	@Test
	public void guideStepOpensTheBag() {
		NoviceGuideScreen.startEquipGuide("青锋剑");
		press(-7);
		assertTrue(top() instanceof MainMenu);
		press(-5);
		assertTrue(top() instanceof ItemBagScreen);
	}

	/** Each icon of both soft-key menus, picked with its digit key 0-9, opens its screen or sends its screen's request ("category/type"). */
	@Test
	public void everyMenuIconOpens() throws Exception {
		Object[][] opens = {
			{ MessageDialog.class, "4/20000", "3/145", SkillTreeScreen.class, "4/555", ItemBagScreen.class, "5/40002", SelectMenu.class, SelectMenu.class, "4/23000" },
			{ MessageDialog.class, SelectMenu.class, TeamPanel.class, SelectMenu.class, "5/474", SelectMenu.class, ChatPanel.class, SelectMenu.class, SelectMenu.class, SelectMenu.class } };
		for (int soft = -7; soft <= -6; soft++) {
			for (int key = 48; key <= 57; key++) {
				UiResources.getInstance().removeAllWidgets();
				UiResources.getInstance().createWidget(1);
				gm.connection.release();
				press(soft);
				press(key);
				press(0);
				Object opened = opens[soft + 7][key - 48];
				if (opened instanceof Class) {
					assertSame("soft " + soft + ", key " + (key - 48), opened, top().getClass());
				} else {
					String[] request = ((String) opened).split("/");
					sent(Integer.parseInt(request[0]), Integer.parseInt(request[1]));
				}
			}
		}
	}

	/** Right soft, key 7 (map), scene info: 558 lists the NPCs; choosing one asks the path to it (3006). */
	@Test
	public void sceneInfoListsNpcsAndPathFindsToOne() throws Exception {
		press(-7);
		press(55);
		press(-5);
		sent(4, 558);
		reply(558, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(1); out.writeByte(1); out.writeUTF("npc_cz"); out.writeUTF("村长"); out.writeByte(0); out.writeByte(0);
		}});
		assertTrue(top() instanceof WorldMapScreen);
		press(-5);
		press(-5);
		assertEquals("npc_cz", sent(4, 3006).readUTF());
	}

	/** The path-find reply (3006: NPC 2001, one waypoint at its place) walks the role there; at arrival it talks to it (509). */
	@Test
	public void pathFindReplyWalksToTheNpcAndTalks() throws Exception {
		npcTemplate();
		listNpc(60);
		reply(3006, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeLong(2001); out.writeShort(1); out.writeShort(60); out.writeShort(150);
		}});
		for (int i = 0; i < 300 && gm.world.routing; i++) {
			frame();
		}
		assertTrue(gm.world.posX < 100);
		assertEquals(2001, sent(4, 509).readLong());
	}

	/** Map, world map: an area, a spot and the confirm teleport there (602); the answer leaves the map for loading. */
	@Test
	public void worldMapTeleportsAndReloads() throws Exception {
		press(-7);
		press(55);
		press(-2);
		press(-5);
		assertTrue(top() instanceof WorldMapScreen);
		press(-5);
		press(-5);
		press(-5);
		assertEquals("kunl_ylc", sent(4, 602).readUTF());
		reply(602, new Body() { public void write(DataOutputStream out) { } });
		assertEquals(4, gm.gameStatus);
	}

	/** A scene message (showDialog 0, as the family screen's results) is drawn after the open screens, over them. */
	@Test
	public void sceneMessagesAreDrawnOverOpenScreens() {
		SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);
		menu.setItems(new String[] { "1.menu" });
		gm.showDialog(0, "message");
		java.util.Vector drawn = new java.util.Vector();
		((BattleScene) gm.scene).drawScene(textRecorder(drawn));
		assertTrue(drawn.toString(), drawn.lastIndexOf("1.menu") >= 0 && drawn.lastIndexOf("1.menu") < drawn.indexOf("message"));
	}
}
