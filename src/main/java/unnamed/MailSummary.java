package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One task (quest) entry, despite the name: the player's story and activity tasks (PlayerRole
 * storyTasks / activityTasks), the acceptable tasks (acceptableTasks), an NPC's task list (WorldMapScreen)
 * and the task TaskScreen shows in detail. sender is the task key the task requests carry.
 */
public final class MailSummary {
	/**
	 * Text colours and labels of a task status, indexed by kind: 0 not done, 1 in progress, 2 can
	 * be handed in, 3 failed. The hex strings go into a mark tag's c= attribute.
	 */
	public final int[] statusColors = { 0xffffff, 0xffff00, 0x00ff00, 0xff0000 };
	public final String[] statusHexColors = { "ffffff", "ffff00", "00ff00", "ff0000" };
	public final String[] statusLabels = { "(\u672a\u5b8c\u6210)", "(\u8fdb\u884c\u4e2d)", "(\u53ef\u5b8c\u6210)", "(\u5df2\u5931\u8d25)" };
	/** task key */
	public String sender;
	public String title;
	/** description */
	public String body;
	/** path-hint markup */
	public String address;
	/** progress text */
	public String label;
	/** key sent to find the path to the task's NPC */
	public String note;
	/** task type: 0 story, 1 activity, 2 acceptable */
	public byte state;
	/** status, an index into the status arrays */
	public byte kind;
	/** difficulty */
	public byte flag;
	/** task level */
	public int id;
	public int exp;
	public int money;
	/** number of reward lines the detail view shows */
	public int priority;
	public String[] itemNames;
	public String[] itemKeys;
	public int[] itemCounts;
	public int[] itemAmounts;

	/**
	 * Reads an entry of the story (listType 0) or activity (listType 1) list: title, key, status,
	 * level and difficulty, the same order as the acceptable-task list without its path key.
	 */
	public final void readFrom(DataInputStream in, byte listType) throws IOException {
		this.title = in.readUTF();
		this.sender = in.readUTF();
		this.kind = in.readByte();
		this.id = in.readInt();
		this.flag = in.readByte();
		this.state = listType;
	}
}
