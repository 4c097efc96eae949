package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

final class ByteSelectAction implements Action
{
	private final SelectMenu scene;
	private final byte[] data;
	private final GemSelectAction host;
	
	ByteSelectAction(GemSelectAction owner, SelectMenu parent, byte[] data)
	{
		this.host = owner;
		this.scene = parent;
		this.data = data;
	}
	
	public final void execute()
	{
		if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192))
		{
			//获取当前选择的菜单项
			int selectIndex = scene.getSelected(), index = -1;
			
			//退出当前界面
			UiResources.getInstance().removeWidget(this.scene);
			
			
			byte opt = this.data[selectIndex];
			// index starts at -1 and ends at the count of entries up to the chosen row equal to the
			// chosen byte minus one, e.g. data {3, 5, 3} with row 0 gives 0 and row 2 gives 1.
			for (int i = 0; i <= selectIndex; i++)
			{
				if (opt == this.data[i])
					index++;
			}
			
			GameManager.getInstance().connection.sendCmd6014(GemSelectAction.getItem(this.host).category, GemSelectAction.getItem(this.host).id, opt, index);
		}
		//关闭对话面板
		else if (GameCanvas.isKeyPressed(262144))
			UiResources.getInstance().removeWidget(this.scene);
	}
}
