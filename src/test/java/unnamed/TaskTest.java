package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Tasks (TaskScreen), daily tasks, dungeons, the bounty board, announcements, activities, the guide and the service menu. */
public class TaskTest extends WorldTest {

	private static Body result(final int money) {
		return new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				if (money > 0) {
					out.writeInt(money);
					out.writeInt(100);
				}
			}
		};
	}

	/** An NPC's task in detail (510): key 1001, kind 0 (to accept) or 2 (to hand in). */
	private void detail(final int kind) throws IOException {
		reply(510, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeUTF("1001");
				out.writeUTF("初入江湖");
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(1);
				out.writeByte(kind);
				out.writeUTF("去找村长谈谈。");
				out.writeInt(100);
				out.writeInt(50);
				out.writeByte(0);
				out.writeByte(0);
			}
		});
	}

	/** The task list (555): one accepted story task, none of activity, one to accept with its NPC key. */
	private void list() throws IOException {
		reply(555, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeByte(1);
				out.writeUTF("初入江湖");
				out.writeUTF("1001");
				out.writeByte(2);
				out.writeInt(1);
				out.writeByte(1);
				out.writeByte(0);
				out.writeByte(1);
				out.writeUTF("每日历练");
				out.writeUTF("1002");
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(1);
				out.writeUTF("2001");
			}
		});
	}

	@Test
	public void aTaskIsAcceptedFromItsDetailsAndHandedInWhenDone() throws Exception {
		detail(0);
		press(-5);
		assertEquals("1001", sent(4, 506).readUTF());
		reply(506, result(0));
		assertEquals(1, gm.world.storyTasks.size());
		detail(2);
		press(-5);
		assertEquals("1001", sent(4, 554).readUTF());
		reply(554, result(50));
		assertEquals(0, gm.world.storyTasks.size());
	}

	@Test
	public void anAcceptedTaskShowsItsProgressWithARouteHintAndCanBeAbandoned() throws Exception {
		list();
		press(-5);
		assertEquals("1001", sent(4, 552).readUTF());
		reply(552, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeShort(1);
				out.writeUTF("");
				out.writeUTF("初入江湖");
				out.writeByte(0);
				out.writeInt(1);
				out.writeByte(1);
				out.writeUTF("去找村长谈谈。");
				out.writeUTF("<mark t=n i=2001>村长</mark>");
				out.writeUTF("可以交付了");
				out.writeInt(100);
				out.writeInt(50);
				out.writeByte(0);
				out.writeByte(0);
			}
		});
		assertEquals(2, gm.taskScreen.state);
		press(-5);
		press(-5);
		assertEquals("2001", sent(4, 3006).readUTF());
		reply(714, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeInt(3006);
				out.writeUTF("");
			}
		});
		press(-2);
		press(-5);
		press(-5);
		assertEquals("1001", sent(4, 553).readUTF());
		reply(553, result(0));
		assertEquals(0, gm.world.storyTasks.size());
	}

	@Test
	public void aTaskToAcceptOffersTheRouteToItsNpc() throws Exception {
		list();
		press(35);
		press(35);
		press(-5);
		press(-5);
		assertEquals("2001", sent(4, 3006).readUTF());
	}
}
