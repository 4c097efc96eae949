package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;

import com.zalvetor.engine.Actor;

/** What the server pushes in the world: the online-gift timer, a guide step, a scene script, a task's status, a dungeon's win. */
public class WorldPushTest extends WorldTest {

	@Test
	public void theOnlineGiftPushTurnsTheGiftOnWithTheSecondsLeft() throws Exception {
		reply(565, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeLong(3725);
			}
		});
		Field active = NoviceGuideScreen.class.getDeclaredField("giftActive");
		Field left = NoviceGuideScreen.class.getDeclaredField("giftRemainSeconds");
		active.setAccessible(true);
		left.setAccessible(true);
		assertTrue(active.getBoolean(null));
		assertEquals(3725, left.getLong(null));
	}

	@Test
	public void theEquipGuideWaitsForTheMenuKeyAndOpensTheMenuAtTheBag() throws Exception {
		reply(561, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("铁剑");
			}
		});
		NoviceGuideScreen hud = (NoviceGuideScreen) UiResources.getInstance().findWidgetById(1);
		assertEquals(1, hud.state);
		assertEquals("铁剑", NoviceGuideScreen.equipGuideHint);
		press(-7);
		assertEquals(0, hud.state);
		assertTrue(UiResources.getInstance().findWidgetById(501) != null);
	}

	@Test
	public void aSceneScriptRunsToItsEndAndTellsTheServer() throws Exception {
		// the scene's scripts as a .scn holds them (ScriptRunner.load): one script, one timeline on
		// instance 0 (the player's place, flag 0x40) with one keyframe whose sound slot fires the
		// timing stream's event 1, which sets register 3 to 5; no data blocks
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(1);
		out.writeByte(1);
		out.writeShort(12);
		short[] timeline = { 0, 0, -1, -1, 0, 0 };
		for (int i = 0; i < timeline.length; i++) {
			out.writeShort(timeline[i]);
		}
		short[] timings = { 0, 1, 2, 3, 0, 5 };
		out.writeShort(timings.length * 2);
		for (int i = 0; i < timings.length; i++) {
			out.writeShort(timings[i]);
		}
		out.writeShort(0);
		gm.scene.transitions.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Actor place = new Actor(gm.scene);
		place.flags = 0x40;
		gm.scene.spriteList.add(place);
		reply(567, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(0);
			}
		});
		assertEquals(0, gm.scene.transitions.activeScript);
		frame();
		assertTrue(gm.scene.transitions.finished);
		assertEquals(-1, gm.scene.transitions.activeScript);
		assertEquals(5, gm.scene.transitions.resolve(2, 3));
		sent(4, 559);
	}

	@Test
	public void anAcceptedTasksStatusComesFromTheServer() throws Exception {
		MailSummary task = new MailSummary();
		task.sender = "1001";
		gm.world.storyTasks.add(task);
		reply(566, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("1001");
				out.writeByte(0);
				out.writeByte(2);
			}
		});
		assertEquals(2, task.kind);
	}

	@Test
	public void aFinishedDungeonShowsItsWin() throws Exception {
		reply(60003, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("试炼洞");
				out.writeUTF("金疮药x5");
			}
		});
		assertTrue(UiResources.getInstance().findWidgetById(102) instanceof MessageDialog);
	}
}
