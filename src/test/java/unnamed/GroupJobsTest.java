package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Team, family, mail, rankings and the cave dwelling, through their screens and BattleScene's routing of the replies. */
public class GroupJobsTest extends FormTest {

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private Form form() throws InterruptedException {
		return (Form) current();
	}

	/** Presses the OK command (the first one added) of the form on show. */
	private void ok() throws Exception {
		command(form(), commandAt(form(), 0));
	}

	private String lastChat() throws Exception {
		return (String) field(gm.world.chatLog.lastElement(), "text");
	}

	/** 444: the player's team, led by leader, the player alone or with mate 4001 (teamId 0: no team). */
	private void team(final long teamId, final long leader, final boolean mate) throws IOException {
		reply(444, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeLong(teamId);
				if (teamId != 0) {
					out.writeLong(leader);
					out.writeInt(mate ? 2 : 1);
					out.writeLong(ROLE_ID);
					out.writeByte(0);
					out.writeUTF("hero");
					out.writeInt(10);
					out.writeByte(3);
					out.writeShort(1);
					out.writeByte(1);
				}
				if (mate) {
					out.writeLong(4001);
					out.writeByte(0);
					out.writeUTF("mate");
					out.writeInt(10);
					out.writeByte(3);
					out.writeShort(1);
					out.writeByte(1);
				}
			}
		});
	}

	/** The leader's request as sent (446 {byte type, long id, UTF name}), then its answer with the type and id echoed. */
	private void leaderHandle(final int type, final long id, String name) throws Exception {
		DataInputStream req = sent(5, 446);
		assertEquals(type, req.readByte());
		assertEquals(id, req.readLong());
		assertEquals(name, req.readUTF());
		reply(446, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeByte(type);
				out.writeLong(id);
			}
		});
	}

	@Test
	public void autoTeamFormsATeamThatItsLeaderDisbands() throws Exception {
		TeamPanel panel = (TeamPanel) UiResources.getInstance().createWidget(601);
		team(0, ROLE_ID, false);
		press(49);
		sent(5, 447);
		reply(447, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("made");
			}
		});
		assertTrue(lastChat().endsWith("made"));
		team(99, ROLE_ID, false);
		assertEquals(1, TeamPanel.getMembers(panel).size());
		// the leader's menu on himself: 2 disbands (446 {byte 2, long 0, UTF name})
		press(-5);
		press(50);
		leaderHandle(2, 0, "hero");
		assertNull(TeamPanel.getMembers(panel));
	}

	/**
	 * The leader's menu on a member: 3 kicks it (446 {byte 1, long id, UTF name}); the answer takes it out of the panel.
	 * 5 disbands the team as the menu on himself does (446 {byte 2, long 0, UTF name}).
	 */
	@Test
	public void theLeaderKicksAMemberOrDisbandsWith446() throws Exception {
		TeamPanel panel = (TeamPanel) UiResources.getInstance().createWidget(601);
		team(99, ROLE_ID, true);
		press(-2);
		press(-5);
		press(51);
		leaderHandle(1, 4001, "mate");
		assertEquals(1, TeamPanel.getMembers(panel).size());
		team(99, ROLE_ID, true);
		press(-2);
		press(-5);
		press(53);
		leaderHandle(2, 0, "mate");
		assertNull(TeamPanel.getMembers(panel));
	}

	/** In mate's team, the lead handed to the player (446 {type 0, his id}) gives him the leader's menu on the mate: 3 kicks it. */
	@Test
	public void theLeadHandedToThePlayerGivesHimTheLeadersMenu() throws Exception {
		team(99, 4001, true);
		reply(446, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeByte(0);
				out.writeLong(ROLE_ID);
			}
		});
		press(-2);
		press(-5);
		press(51);
		assertEquals(1, sent(5, 446).readByte());
	}

	@Test
	public void teamInvitationIsAnsweredWithTheInvitersId() throws Exception {
		reply(443, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("other");
				out.writeLong(9);
			}
		});
		press(-6);
		DataInputStream req = sent(5, 443);
		assertEquals(1, req.readByte());
		assertEquals(1, req.readByte());
		assertEquals(9L, req.readLong());
	}

	private void noFamily() throws Exception {
		gm.connection.sendCmd474();
		sent(5, 474);
		reply(474, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeLong(0);
			}
		});
	}

	@Test
	public void createFamilyRefusesAnEmptyNameThenMakesThePlayerLeader() throws Exception {
		noFamily();
		press(-2);
		press(-2);
		press(-5);
		assertEquals("", sent(4, 5501).readUTF());
		reply(5501, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
			}
		});
		((TextField) form().get(0)).setString("");
		ok();
		assertEquals("家族名不能为空!", ((StringItem) form().get(1)).getText());
		((TextField) form().get(0)).setString("青云");
		ok();
		assertEquals("青云", sent(4, 5502).readUTF());
		reply(5502, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
			}
		});
		assertEquals(3, gm.world.sortOrder);
	}

	@Test
	public void joinBoxAppliesByNameAndShowsTheRefusalInTheForm() throws Exception {
		noFamily();
		press(-5);
		((TextField) form().get(0)).setString("天下");
		ok();
		assertEquals("天下", sent(5, 40038).readUTF());
		reply(40038, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(12);
			}
		});
		assertEquals("不同阵营,不可申请!", ((StringItem) form().get(1)).getText());
	}

	@Test
	public void leaderEditsTheFamilyNotice() throws Exception {
		gm.world.sortOrder = 3;
		reply(474, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeLong(1);
				out.writeLong(ROLE_ID);
				out.writeUTF("hero");
				out.writeByte(1);
				out.writeUTF("青云");
				out.writeInt(1);
				out.writeInt(0);
				out.writeInt(100);
				out.writeUTF("");
				out.writeUTF("");
				out.writeInt(1);
				out.writeInt(20);
				out.writeLong(0);
			}
		});
		press(-5);
		press(-2);
		press(-5);
		((TextField) form().get(0)).setString("明日集合");
		ok();
		assertEquals("明日集合", sent(5, 477).readUTF());
		reply(477, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
			}
		});
		assertEquals("明日集合", ((FamilyInfo) field(gm.familyScreen, "family")).announcement);
	}

	@Test
	public void mailWrittenToOneselfIsSentAndReadBack() throws Exception {
		MailListScreen.showFolderMenu();
		press(-2);
		press(-2);
		press(-2);
		press(-5);
		press(-5);
		ok();
		assertEquals("请输入标题", ((StringItem) form().get(3)).getText());
		((TextField) form().get(0)).setString("问候");
		((TextField) form().get(1)).setString("hero");
		((TextField) form().get(2)).setString("你好");
		ok();
		press(-6);
		DataInputStream req = sent(4, 7001);
		assertEquals("hero", req.readUTF());
		assertEquals("问候", req.readUTF());
		assertEquals("你好", req.readUTF());
		reply(7001, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
			}
		});
		inbox("问候");
		assertEquals("090626", ((DateStamp[]) field(UiResources.getInstance().findWidgetById(304), "mails"))[0].detail);
		press(-6);
		press(-5);
		assertEquals(55L, sent(5, 459).readLong());
		reply(459, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeByte(2);
				out.writeLong(55);
				out.writeUTF("问候");
				out.writeUTF("hero");
				out.writeUTF("hero");
				out.writeUTF("你好");
				out.writeLong(0);
				out.writeInt(0);
			}
		});
		assertEquals("问候", field(UiResources.getInstance().findWidgetById(305), "title"));
	}

	/** The inbox (458, folder 2, page 0) with one unread mail, id 55, of this title, received at noon (UTC) on 2009-06-26. */
	private void inbox(final String title) throws IOException {
		reply(458, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(2);
				out.writeShort(0);
				out.writeInt(1);
				out.writeInt(1);
				out.writeLong(55);
				out.writeByte(0);
				out.writeUTF(title);
				out.writeLong(1246017600000L);
			}
		});
	}

	@Test
	public void mailMovedToFavouritesThenTheFolderIsAskedForAgain() throws Exception {
		inbox("t");
		press(-6);
		press(-2);
		press(-5);
		DataInputStream req = sent(5, 461);
		assertEquals(1, req.readInt());
		assertEquals(55L, req.readLong());
		req = sent(5, 458);
		assertEquals(2, req.readByte());
		assertEquals(0, req.readShort());
	}

	@Test
	public void rankingPagesForward() throws Exception {
		for (int page = 0; page < 2; page++) {
			final int p = page;
			reply(40035, new Body() {
				public void write(DataOutputStream out) throws IOException {
					out.writeShort(p);
					out.writeShort(2);
					out.writeShort(1);
					out.writeLong(1000 + p);
					out.writeUTF("r" + p);
					out.writeInt(10);
					out.writeShort(1);
					out.writeByte(1);
					out.writeByte(1);
				}
			});
			press(-4);
			if (page == 0) {
				DataInputStream req = sent(5, 40035);
				assertEquals(1, req.readShort());
			}
		}
		assertEquals(1, ((Number) field(UiResources.getInstance().findWidgetById(630), "offset")).intValue());
	}

	/** 40002: the player's cave, the money tree watered and the treasure bowl idle. */
	private CaveDwelling cave() throws Exception {
		reply(40002, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeLong(ROLE_ID);
				out.writeLong(ROLE_ID);
				out.writeByte(3);
				out.writeByte(1);
				out.writeByte(0);
				out.writeShort(100);
				out.writeShort(0);
				out.writeShort(10);
				out.writeByte(0);
				out.writeLong(0);
				out.writeByte(1);
				out.writeByte(0);
				out.writeShort(0);
				out.writeShort(0);
				out.writeShort(2);
				out.writeInt(30);
				out.writeByte(-1);
				out.writeByte(-1);
			}
		});
		press(35);
		return (CaveDwelling) UiResources.getInstance().findWidgetById(621);
	}

	@Test
	public void caveTreasureBowlProducesFromABagItem() throws Exception {
		Item2 pearl = new Item2();
		pearl.key = "bw1";
		pearl.name = "pearl";
		pearl.type = 3;
		pearl.subType = 1;
		pearl.count = 3;
		gm.world.bagItems[0] = pearl;
		CaveDwelling cave = cave();
		press(50);
		press(-5);
		DataInputStream req = sent(4, 17005);
		assertEquals(1, req.readByte());
		assertEquals("bw1", req.readUTF());
		assertEquals(1, req.readInt());
		reply(17005, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeByte(1);
				out.writeShort(2);
				out.writeUTF("");
			}
		});
		assertEquals(1, ((Byte) field(cave, "collectionStatus")).byteValue());
	}

	@Test
	public void caveTreasureBowlShowsItsRaidLog() throws Exception {
		CaveDwelling cave = cave();
		press(49);
		assertEquals(ROLE_ID, sent(5, 40048).readLong());
		reply(40048, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeInt(1);
				out.writeByte(1);
				out.writeUTF("raider");
				out.writeByte(1);
			}
		});
		assertEquals(2, ((Integer) field(cave, "panelState")).intValue());
	}
}
