/*
 * Handles keys for a three-row select menu. The confirm key sends one of three requests, chosen by
 * the highlighted row, and then closes the menu. Keys 16 and 32 are shortcuts for rows 0 and 1,
 * and key 262144 closes the menu without sending anything.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class CloseMenuAction implements Action
{
	private final SelectMenu scene;
	
	/**
	 * The owner argument is not stored; only the menu is kept so it can be read and removed.
	 */
	CloseMenuAction(MainMenu owner, SelectMenu scene)
	{
		this.scene = scene;
	}
	
	public final void execute()
	{
		if (com.zalvetor.engine.GameCanvas.isKeyPressed(131072) || com.zalvetor.engine.GameCanvas.isKeyPressed(8192))
		{
			// A selected row above 2 matches no branch, so nothing is sent and the menu stays
			// open.
			int indexs = this.scene.getSelected();
			if (indexs == 0)
			{
				GameManager.getInstance().connection.sendCmd572();
				//关闭对话面板
				UiResources.getInstance().removeWidget(this.scene);
			}
			else if (indexs == 1)
			{
				GameManager.getInstance().connection.sendCmd60008();
				//关闭对话面板
				UiResources.getInstance().removeWidget(this.scene);
			}
			else if (indexs == 2)
			{

				// Nothing is written to the stream, so message 39 goes out with an empty byte
				// array as its payload.
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(data);
				try
				{
					
					GameManager.getInstance().getSocket().sendMessageNoTag(0, 39, data.toByteArray());
					dos.close();
					data.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				//关闭对话面板
				UiResources.getInstance().removeWidget(this.scene);
				
			}
		}
		//关闭对话面板
		else if (GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.scene);
		else if (GameCanvas.isKeyPressed(16))
		{
			// Does the same as confirming row 0, without reading the current selection.
			GameManager.getInstance().connection.sendCmd572();
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(32))
		{
			GameManager.getInstance().connection.sendCmd60008();
			
			//关闭对话面板
			UiResources.getInstance().removeWidget(this.scene);
		}
		else if (GameCanvas.isKeyPressed(64))
		{
			// Keys 64 and 128 only show a notice dialog; the menu is not removed, so it stays
			// open.
			GameManager.getInstance().showDialog(0, "暂未开启,敬请期待!");
		}
		else if (GameCanvas.isKeyPressed(128))
		{
			GameManager.getInstance().showDialog(0, "暂未开启,敬请期待!");
		}
		
	}
}
