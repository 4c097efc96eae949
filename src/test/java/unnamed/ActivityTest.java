package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/** Daily tasks, dungeons, the bounty board, announcements, activities, the guide and the service menu, from the replies that open them. */
public class ActivityTest extends WorldTest {

	@Test
	public void theDailyTaskIsShownAskedForAndFinishedNow() throws Exception {
		reply(572, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 1, 10, 0, 5, 0, 0 });
				out.writeUTF("每日历练");
				out.writeUTF("1002");
			}
		});
		assertNotNull(UiResources.getInstance().findWidgetById(804));
		press(-5);
		assertEquals("1002", sent(4, 510).readUTF());
		reply(714, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeInt(510);
				out.writeUTF("");
			}
		});
		reply(572, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 1, 10, 0, 5, 0, 1 });
				out.writeUTF("每日历练");
				out.writeUTF("1002");
			}
		});
		press(-2);
		press(-5);
		sent(4, 573);
	}

	@Test
	public void withTheDailyRoundsDoneAnExtraTaskIsBought() throws Exception {
		reply(572, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 1, 2, 2, 5, 0, 0 });
				out.writeUTF("");
				out.writeUTF("");
			}
		});
		press(-5);
		sent(4, 574);
		// the purchase panel (577) pays in silver notes by 576, whose answer is the daily panel's new counts
		gm.world.lastTime2 = 50;
		reply(577, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("额外任务");
				out.writeUTF("额外任务");
				out.writeUTF("");
				out.writeInt(0);
				out.writeUTF("购买一次额外的每日任务");
				out.writeLong(20);
				out.writeLong(10);
			}
		});
		press(-5);
		press(-5);
		assertEquals(1, sent(4, 576).readByte());
		reply(576, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 1, 2, 2, 5, 1, 0 });
				out.writeUTF("每日历练");
				out.writeUTF("1002");
			}
		});
		assertEquals((byte) 1, LoginScreenTest.field(UiResources.getInstance().findWidgetById(804), "extraDone"));
	}

	@Test
	public void aDungeonIsEnteredAndItsQueueStateFollowsTheServer() throws Exception {
		reply(60008, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("试炼洞");
				out.writeUTF("洞主");
				out.writeInt(10);
				out.write(new byte[] { 0, 3, 0 });
			}
		});
		assertNotNull(UiResources.getInstance().findWidgetById(906));
		press(-5);
		press(-2);
		press(-5);
		assertEquals("试炼洞", sent(4, 60002).readUTF());
		reply(60002, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("已进入副本：试炼洞");
			}
		});
		assertNotNull(UiResources.getInstance().findWidgetById(102));
		reply(60009, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(1);
				out.writeUTF("试炼洞");
				out.writeByte(1);
			}
		});
		assertEquals(1, ((TaskInfo) gm.world.copyList.get(0)).getStatusIndex());
	}

	/** The wanted list (40013) of one notice, 3001 on 恶霸, which opens the bounty page 801. */
	private void wantedList() throws IOException {
		reply(40013, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(0);
				out.writeShort(1);
				out.writeByte(1);
				out.writeShort(0);
				out.writeShort(1);
				out.writeLong(3001);
				out.writeLong(1003);
				out.writeUTF("恶霸");
				out.writeByte(1);
				out.writeLong(100);
				out.writeInt(7200);
			}
		});
	}

	@Test
	public void aWantedNoticeIsListedAndTaken() throws Exception {
		wantedList();
		assertNotNull(UiResources.getInstance().findWidgetById(801));
		press(-5);
		press(53);
		assertEquals(3001, sent(4, 40020).readLong());
	}

	@Test
	public void myPostingsStillDrawWhenAPageComesBackEmpty() throws Exception {
		wantedList();
		reply(40012, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeByte(0);
				out.writeShort(1);
				out.writeShort(0);
				out.writeShort(1);
				out.writeUTF("恶霸");
				out.writeByte(1);
				out.writeLong(100);
				out.writeInt(7200);
			}
		});
		reply(40012, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 0, 0, 1, 0, 0, 0, 0 });
			}
		});
		UiResources.getInstance().findWidgetById(803).paintContent(textRecorder(new java.util.Vector()));
	}

	@Test
	public void anAnnouncementIsListedAndRead() throws Exception {
		reply(39, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("公告");
				out.writeByte(1);
				out.writeUTF("欢迎");
			}
		});
		press(-5);
		assertEquals(0, sent(4, 601).readByte());
		reply(601, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeUTF("欢迎来到本地测试服。");
			}
		});
		assertNotNull(UiResources.getInstance().findWidgetById(805));
	}

	@Test
	public void theGuideAndTheActivitiesOpenFromTheirReplies() throws Exception {
		reply(23000, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.writeInt(1);
				out.writeUTF("入门");
				out.writeUTF("方向键行走。");
			}
		});
		assertNotNull(UiResources.getInstance().findWidgetById(512));
		reply(999333, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 1, 1, 1, 0, 0, 10 });
				out.writeUTF("试炼");
				out.writeUTF("每日全天");
				out.writeUTF("进入试炼洞历练。");
			}
		});
		assertNotNull(UiResources.getInstance().findWidgetById(807));
	}

	@Test
	public void withNoActivitiesListedFireDoesNothing() throws Exception {
		reply(999333, new Body() {
			public void write(DataOutputStream out) throws IOException {
				out.write(new byte[] { 1, 0 });
			}
		});
		press(-5);
		assertNotNull(UiResources.getInstance().findWidgetById(807));
	}

	@Test
	public void theServiceMenuSendsUnstuck() throws Exception {
		MainMenu.open(true);
		press(57);
		press(-5);
		sent(4, 513);
	}
}
