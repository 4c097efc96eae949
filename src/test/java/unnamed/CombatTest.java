package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Combat, skills, the shortcut bar and combos, the battlefield and the settings, as the world scene runs them. */
public class CombatTest extends WorldTest {

	private BaseScreen top() {
		return (BaseScreen) UiResources.getInstance().widgets.lastElement();
	}

	/** Skill.readFrom's layout: id, level, castType 0, targetType 1 (a foe), action 6 (the jar's blank animation has 8 actions), cooldown 1, range 0. */
	private static void skill(DataOutputStream out, int id, int level, String name) throws IOException {
		out.writeShort(id); out.writeShort(10); out.writeShort(level); out.writeByte(1); out.writeByte(0);
		out.writeShort(1); out.writeShort(0); out.writeUTF(name); out.writeByte(0); out.writeByte(0); out.writeByte(1);
		out.writeByte(0); out.writeByte(0); out.writeShort(6); out.writeShort(0); out.writeShort(6); out.writeShort(0);
		out.writeShort(0); out.writeShort(0); out.writeLong(0); out.writeLong(0); out.writeInt(0); out.writeInt(1); out.writeInt(1);
		out.writeShort(0); out.writeShort(0); out.writeByte(0);
	}

	/** One hit of 5204: unit, amount, HP left of 100, life state. */
	private void hit(final int casterType, final long caster, final int type, final long id, final int amount, final int hp, final int state) throws IOException {
		reply(5204, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(casterType); out.writeLong(caster); out.writeShort(10000); out.writeByte(1);
			out.writeByte(type); out.writeLong(id); out.writeInt(amount); out.writeByte(2); out.writeInt(hp); out.writeInt(100); out.writeByte(state);
		}});
	}

	/** The role's skills: the basic attack, 1001 of the first class's tree at level 1, 1002 not learnt. */
	private void skills() throws IOException {
		reply(5200, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(5); out.writeShort(0); out.writeByte(3);
			skill(out, 10000, 1, "普通攻击");
			skill(out, 1001, 1, "基础剑法");
			skill(out, 1002, 0, "疾风剑");
		}});
	}

	/** Right soft, key 3 opens the skill tree on its first skill; FIRE, learn: 5201, whose answer raises the level; key 0 asks the details (5214);
	 * a gathering skill's terms (50000) open the dialog, whose FIRE learns it (50003). */
	@Test
	public void learnASkillSeeItsDetailsAndLearnGathering() throws Exception {
		skills();
		press(-7);
		press(51);
		assertTrue(top() instanceof SkillTreeScreen);
		press(-5);
		press(-5);
		assertEquals(1002, sent(4, 5201).readShort());
		reply(5201, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(4); out.writeShort(0); out.writeShort(1002);
			skill(out, 1002, 1, "疾风剑");
		}});
		assertEquals(1, gm.world.findSkill((short) 1002).level);
		press(48);
		assertEquals(1002, sent(4, 5214).readShort());
		reply(5214, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1); out.writeUTF(""); out.writeInt(1);
			out.writeUTF(""); out.writeUTF("基础剑法"); out.writeByte(2); out.writeByte(10); out.writeInt(5); out.writeInt(60); out.writeInt(0); out.writeInt(10); out.writeUTF("一剑");
		}});
		assertTrue(top() instanceof SkillPanel);
		reply(50000, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(1); out.writeByte(1); out.writeUTF("caoyao"); out.writeByte(1); out.writeByte(10); out.writeByte(1); out.writeLong(100); out.writeInt(0); out.writeShort(0); out.writeUTF("");
		}});
		assertTrue(top() instanceof SkillDialog);
		press(-5);
		assertEquals("caoyao", sent(4, 50003).readUTF());
		reply(50003, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(0);
		}});
		assertTrue(UiResources.getInstance().findWidgetById(806) == null);
	}

	/** Right soft, key 8, 快捷栏设置: FIRE picks the first skill into bar slot 1, left soft saves (12001); the answer makes it the
	 * role's bar. */
	@Test
	public void setAShortcutSlot() throws Exception {
		skills();
		press(-7);
		press(56);
		press(-2);
		press(-5);
		assertTrue(top() instanceof ShortcutSettings);
		press(-5);
		press(-5);
		press(-6);
		press(-5);
		DataInputStream bar = sent(4, 12001);
		assertEquals(1, bar.readInt());
		assertEquals(0, bar.readInt());
		final long id = bar.readLong();
		reply(12001, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1); out.writeUTF("");
		}});
		assertEquals(1, gm.world.skillSlots[0][0][0]);
		assertEquals(id, gm.world.skillSlots[0][0][1]);
	}

	/** The battle list (18001): FIRE joins (9/18006); the battle opening (18002) is entered with FIRE (9/18003); killed (18005), the
	 * dialog counts down and closes itself; the result (18007) takes the camps' scores (18008) away and closes with FIRE. */
	@Test
	public void joinEnterGetKilledAndSeeTheResult() throws Exception {
		reply(18001, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(1); out.writeUTF("kl"); out.writeUTF("昆仑战场"); out.writeInt(10);
		}});
		press(-5);
		DataInputStream join = sent(9, 18006);
		assertEquals("kl", join.readUTF());
		reply(18002, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeUTF("昆仑战场");
		}});
		press(-5);
		sent(9, 18003);
		reply(18008, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(1); out.writeByte(1); out.writeInt(100); out.writeInt(0);
		}});
		assertEquals(100, ((int[]) LoginScreenTest.field(gm.world, "bonusValues"))[0]);
		reply(18005, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeUTF("山贼"); out.writeByte(1);
		}});
		assertTrue(top() instanceof MessageDialog);
		for (int i = 0; i < 11; i++) press(0);
		assertTrue(top() instanceof NoviceGuideScreen);
		reply(18007, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(1); out.writeByte(1); out.writeByte(1); out.writeByte(1); out.writeInt(100); out.writeInt(10); out.writeByte(5);
		}});
		assertNull(LoginScreenTest.field(gm.world, "bonusKinds"));
		assertTrue(top() instanceof MessageDialog);
		press(-5);
		assertTrue(top() instanceof NoviceGuideScreen);
	}

	/** Right soft, key 8, 系统设置: FIRE flips the sound; '#', down, FIRE flips the camp channel; left soft, FIRE saves, which
	 * tells the server (432 {1 when the channel is now off, 7}); after a restart the start-up reads both back from record store set_system. */
	@Test
	public void settingsAreSavedAndKeptAcrossARestart() throws Exception {
		byte sound = com.zalvetor.engine.GameManager.systemSettings[0];
		byte campChannel = com.zalvetor.engine.GameManager.systemSettings[2];
		press(-7);
		press(56);
		press(-5);
		assertTrue(top() instanceof SettingsScreen);
		press(-5);
		press(35);
		press(-2);
		press(-5);
		press(-6);
		press(-5);
		DataInputStream camp = sent(4, 432);
		assertEquals(campChannel, camp.readByte());
		assertEquals(7, camp.readByte());
		com.zalvetor.engine.GameManager.systemSettings = null;
		gm = com.zalvetor.engine.GameManager.create(new ItemPanel());
		for (int i = 0; i < 400 && gm.login.state != 14; i++) {
			gm.login.update();
		}
		assertEquals(1 - sound, com.zalvetor.engine.GameManager.systemSettings[0]);
		assertEquals(1 - campChannel, com.zalvetor.engine.GameManager.systemSettings[2]);
	}

	/** The role's skills (5200: 10000 and 1), skill 1 in the shortcut bar's first slot, a monster (1006) beside the role. */
	private BattleUnit monster() throws Exception {
		reply(5200, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(5); out.writeShort(0); out.writeByte(2);
			skill(out, 10000, 1, "普通攻击");
			skill(out, 1, 1, "基础剑法");
		}});
		gm.world.skillSlots[0][0] = new long[] { 1, 1, 0 };
		unit("npc", 1, 3001, 2, "山贼", 4);
		return ((BattleScene) gm.scene).findActor(3001);
	}

	/** A scene template /ac/name.ac of blank layers, and a unit of it (1006) of this kind and camp beside the role. */
	private void unit(String name, int layers, final long id, final int kind, final String unitName, final int camp) throws Exception {
		ByteArrayOutputStream ac = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(ac);
		out.writeShort(layers);
		for (int i = 0; i < layers; i++) {
			out.writeByte(2); out.writeUTF("heim_dk_r_1"); out.writeInt(1);
		}
		out.write(new byte[] { 0, 0, 0, 12, 0, -1, -8, -1, -16, 0, 16, 0, 16, -1, -16, -1, -48, 0, 32, 0, 48, 0 });
		ActorSprite template = new ActorSprite();
		template.load(gm.sceneLoader, new DataInputStream(new ByteArrayInputStream(ac.toByteArray())));
		gm.sceneLoader.register(new ItemStack(6, "/ac/" + name + ".ac", 1), template);
		final String key = name;
		reply(1006, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1);
			out.writeLong(id); out.writeByte(kind); out.writeUTF(key); out.writeUTF(unitName); out.writeByte(camp); out.writeShort(180); out.writeShort(192);
		}});
		press(0);
	}

	/** Another player (1006 kind 0, a template of three layers) is a PlayerRole with its name, its hit on the monster is
	 * found, and FIRE on it opens the player menu. */
	@Test
	public void anotherPlayerIsAPlayerRoleAndItsCastIsFound() throws Exception {
		BattleUnit monster = monster();
		unit("player", 3, 3002, 0, "路人甲", 3);
		PlayerRole other = (PlayerRole) ((BattleScene) gm.scene).findUnit((byte) 0, 3002);
		assertEquals("路人甲", other.roleName);
		hit(0, 3002, 2, 3001, -25, 75, 16);
		assertEquals(1, other.pendingEffects.size());
		assertEquals(75, monster.scale2);
		gm.world.target = other;
		press(-5);
		assertTrue(top() instanceof SelectMenu);
	}

	/** '*' targets the monster, FIRE attacks (5204 skill 10000), key 1 casts the bar's skill; the hits show; key 0 turns charms on (6500). */
	@Test
	public void targetAttackCastAndSeeTheHits() throws Exception {
		BattleUnit monster = monster();
		press(42);
		assertTrue(gm.world.target == monster);
		press(-5);
		DataInputStream cast = sent(4, 5204);
		assertEquals(10000, cast.readShort());
		assertEquals(2, cast.readByte());
		assertEquals(3001, cast.readLong());
		hit(0, gm.world.lastTime, 2, 3001, -25, 75, 16);
		assertEquals(75, monster.scale2);
		press(0);
		java.lang.reflect.Field shown = BattleScene.class.getDeclaredField("floatingNumbers");
		shown.setAccessible(true);
		assertEquals(1, ((java.util.Vector) shown.get(gm.scene)).size());
		for (int i = 0; i < 12; i++) press(0);
		press(49);
		DataInputStream bar = sent(4, 5204);
		assertEquals(1, bar.readShort());
		press(48);
		assertEquals(1, sent(4, 6500).readByte());
	}

	/** The monster's hit kills the role; the death options (5222) send the chosen one (5225), whose answer revives it. */
	@Test
	public void dieChooseReviveAndStandAgain() throws Exception {
		monster();
		hit(2, 3001, 0, gm.world.lastTime, -100, 0, 32);
		assertEquals(32, gm.world.lifeState);
		reply(5222, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeInt(1); out.writeUTF("原地复活"); out.writeInt(5225);
		}});
		assertTrue(top() instanceof ScrollTextPanel);
		press(-5);
		sent(4, 5225);
		reply(5225, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1); out.writeUTF(""); out.writeInt(100);
		}});
		assertNull(gm.world.dialogBox);
		hit(0, gm.world.lastTime, 0, gm.world.lastTime, 0, 100, 8);
		assertEquals(100, gm.world.scale2);
		assertTrue(gm.world.canOperate());
	}

	/** Shortcut bars of no slots (12000 {int 0}): key 1 casts nothing and the game goes on. */
	@Test
	public void key1OnShortcutBarsOfNoSlotsCastsNothing() throws Exception {
		gm.world.readSkillSlots(new DataInputStream(new ByteArrayInputStream(new byte[4])));
		press(49);
	}

	/** 加入队伍 (menu entry 18) on shortcut 1 with no one targeted: key 1 does nothing and the game goes on. */
	@Test
	public void key1OnJoinTeamWithNoTargetGoesOn() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(16);
		out.writeInt(3);
		out.writeLong(18);
		for (int i = 1; i < 16; i++) out.writeInt(0);
		gm.world.readSkillSlots(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		press(49);
	}

	/** The four combo bars (12002), then the menu's 连招设置. */
	private void openComboSettings() throws IOException {
		reply(12002, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeByte(4);
			for (int i = 0; i < 4 * 8; i++) out.writeByte(i % 8 == 0 ? 7 : 0);
		}});
		press(-7);
		press(56);
		press(-2);
		press(-2);
		press(-5);
	}

	/** 连招设置 with the four combo bars: FIRE, right, FIRE puts skill 1 in combo slot 1, left soft, FIRE saves (12003); the answer sends
	 * the role's combos (12006). '*' targets the monster and FIRE runs the combo: its skill is cast (5204). */
	@Test
	public void aSavedComboIsCastOnFire() throws Exception {
		BattleUnit monster = monster();
		openComboSettings();
		press(-5);
		press(-4);
		press(-5);
		press(-6);
		press(-5);
		sent(4, 12003);
		reply(12003, new Body() { public void write(DataOutputStream out) throws IOException {
			out.writeShort(1); out.writeUTF("");
		}});
		DataInputStream combos = sent(4, 12006);
		assertEquals(4, combos.readByte());
		combos.readByte();
		assertEquals(1, combos.readByte());
		assertEquals(1, combos.readLong());
		UiResources.getInstance().removeWidgetsAbove();
		press(42);
		assertTrue(gm.world.target == monster);
		press(-5);
		for (int i = 0; i < 3; i++) press(0);
		assertEquals(1, sent(4, 5204).readShort());
	}
}
