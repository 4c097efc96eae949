/*
 * Runs the action menu for a BountyPage entry. Eight shortcut keys, or the confirm key on rows 0
 * to 7, trigger the same eight actions: sending a request with the owner's selected id, time or
 * name, or calling applyOffset. The menu then closes. Requests that need an id or time are skipped
 * when the owner returns -1, and name-based ones also need a non-null name. The cancel key only
 * closes the menu.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ItemActionHandler implements Action
{
	private final SelectMenu scene;
	private final BountyPage owner;
	
	ItemActionHandler(BountyPage owner, SelectMenu scene)
	{
		this.owner = owner;
		this.scene = scene;
	}
	
	public final void execute()
	{
		// id holds either selectedId or selectedTime. When the value is -1, no request is sent,
		// but the menu still closes.
		long id = 0;
		if (GameCanvas.isKeyPressed(16))
		{
			if ((id = this.owner.selectedId()) != -1)
				GameManager.getInstance().connection.sendCmd40011(id);
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(32))
		{
			if ((id = this.owner.selectedTime()) != -1)
				GameManager.getInstance().connection.sendCmd145(id);
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(64))
		{
			long time = this.owner.selectedTime();
			String name = this.owner.selectedName();
			
			new StringBuffer().append("name=").append(name).toString();
			if (time != -1 && name != null)
				GameManager.getInstance().connection.sendCmd40010(time, name);
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(128))
		{
			long time = this.owner.selectedTime();
			String name = this.owner.selectedName();
			if (time != -1 && name != null)
				GameManager.getInstance().connection.sendCmd40017(time, name);
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(256))
		{
			if ((id = this.owner.selectedId()) != -1)
				GameManager.getInstance().connection.sendCmd40020(id);
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(512))
		{
			// The values 5 and 6 match what the confirm path passes for rows 5 and 6.
			this.owner.applyOffset(5);
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(1024))
		{
			this.owner.applyOffset(6);
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(2048))
		{
			// Sends the fixed arguments 0 and 7, whatever entry is selected.
			GameManager.getInstance().connection.sendCmd40012((short) 0, (short)7);
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		//关闭对话面板
		else if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072))
		{
			// A row above 7 sends nothing, but the menu is still removed.
			int selected = 0;
			if ((selected = this.scene.getSelected()) == 0)
			{
				if ((id = this.owner.selectedId()) != -1)
					GameManager.getInstance().connection.sendCmd40011(id);
			}
			else if (selected == 1)
			{
				if ((id = this.owner.selectedTime()) != -1)
					GameManager.getInstance().connection.sendCmd145(id);
			}
			else if (selected == 2)
			{
				long time = this.owner.selectedTime();
				String name = this.owner.selectedName();
				if (time != -1 && name != null)
					GameManager.getInstance().connection.sendCmd40010(time, name);
			}
			else if (selected == 3)
			{
				long time = this.owner.selectedTime();
				String name = this.owner.selectedName();
				if (time != -1 && name != null)
					GameManager.getInstance().connection.sendCmd40017(time, name);
			}
			else if (selected == 4)
			{
				if ((id = this.owner.selectedId()) != -1)
					GameManager.getInstance().connection.sendCmd40020(id);
			}
			else if (selected == 5 || selected == 6)
				this.owner.applyOffset(selected);
			else if (selected == 7)
			{
				GameManager.getInstance().connection.sendCmd40012((short) 0, (short)7);
			}
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.scene);
			
	}
}
