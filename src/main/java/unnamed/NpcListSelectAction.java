/*
 * Handles the WorldMapScreen list dialog: key 262144 closes it, and keys 131072 or 8192 act on the
 * selected row without closing it.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class NpcListSelectAction
implements Action
{
	NpcListSelectAction(WorldMapScreen panel)
	{
		this.parent = panel;
	}
	private final WorldMapScreen parent;
	public final void execute()
	{
		if (GameCanvas.isKeyPressed(262144))
		{
			UiResources.getInstance().removeWidget(this.parent.dialogPanel);
		}
		else if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192)))
		{
			int selectedIndex = this.parent.dialogPanel.getSelectedIndex();
			new StringBuffer().append("NPC列表选择index : ").append(selectedIndex).toString();
			// Without a task list every row indexes funList; with one, task rows come first and
			// function rows follow, so 3 tasks and selection 4 pick funList entry 1.
			if (this.parent.taskList == null)
			{
				ItemInfo task;
				if ((task = (ItemInfo)this.parent.funList.elementAt(selectedIndex)) != null) {
					PacketSender.sendDataWithText(task.count, task.seller);
				}
			}
			else if (selectedIndex >= this.parent.taskList.size())
			{
				ItemInfo task;
				if ((task = (ItemInfo)this.parent.funList.elementAt(selectedIndex - this.parent.taskList.size())) != null) {
					PacketSender.sendDataWithText(task.count, task.seller);
				}
			}
			else
			{
				MailSummary task;
				if ((task = (MailSummary)this.parent.taskList.elementAt(selectedIndex)) != null)
				{
					// Task rows send the entry's sender string, then call failsToAcquire.
					GameManager.getInstance().connection.sendString510(task.sender);
					GameManager.getInstance().connection.failsToAcquire();
				}
			}
		}
	}
}
