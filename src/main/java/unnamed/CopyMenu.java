/*
 * Lists the dungeon entries held in the shared world.copyList with a framed cursor row, and
 * provides static readers that turn server replies into this screen or into message dialogs.
 * readCopyList refills the list and opens the screen. readItemCounts later sets each entry's
 * status index, which handleInput uses to choose what to open for that entry. Painting and input
 * both address the list as scrollOffset + selectedRow, so selectedRow is a position inside the
 * visible window.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class CopyMenu extends BaseScreen {


	// 当前选中行
	private byte selectedRow = 0;

	// 滚动偏移
	private byte scrollOffset = 0;

	// 行高：3倍
	private final short rowHeight = (short) ((UiPainter.lineHeight + 2) * 3);
	// 底部提示文字的垂直位置：275 - 2行
	private final short titleY = (short) (275 - (UiPainter.lineHeight << 1));
	// 列表区高度
	private final short listHeight = (short) (titleY - 37);
	// 可见行数
	private final byte visibleRows = (byte) (listHeight / rowHeight);
	
	
	public CopyMenu(int id){
		super(id);
	}	
	
	/**
	 * Only state 0 draws. A null list shows just the backdrop, banner and soft keys, and an empty
	 * list adds a centered notice. Otherwise up to visibleRows tasks from scrollOffset onward are
	 * painted, then the cursor frame and the two hint lines.
	 */
	protected final void paintContent(Graphics g) {
		switch (state) {	
		case 0:
			byte newRowCount;
			ObjectList lst;
			TaskInfo task = null;
			final short rectWidth = 186;
			UiPainter.drawBackdrop(g);
			lst = GameManager.getInstance().world.copyList;
			if(lst != null){
				if(lst.size() >0 ){
					newRowCount = 0; 
					while (newRowCount < visibleRows) 
					{
						if (newRowCount + scrollOffset < lst.size())
						{
							task = (TaskInfo)lst.get(newRowCount + scrollOffset);
							if(task != null){
								task.paint(g, 26, 37 + newRowCount * rowHeight, rectWidth, rowHeight);
							}							
						}
						newRowCount++;
					}
					// 选中行的高亮边框与四角标记
					int y = 37 + selectedRow * rowHeight;
					int frameHeight = rowHeight - 1;
					int frameWidth = 185;
		            int frameX = 27;

		            // Clip and color are saved because the frame is drawn with the clip widened to
		            // the full 240x320 screen; both are restored after the frame.
		            Graphics g1 = g;
		            int clipX = g1.getClipX();
		            int clipY = g1.getClipY();
		            int clipWidth = g1.getClipWidth();
		            int clipHeight = g1.getClipHeight();
		            int color = g1.getColor();
		            g1.setClip(0, 0, 240, 320);
		            g1.setColor(0x4f0000);
		            g1.drawRect(frameX - 4, y - 2, frameWidth + 7, frameHeight + 4);
		            g1.setColor(65514);
		            g1.drawRect(frameX - 3, y - 1, frameWidth + 5, frameHeight + 2);
		            g1.drawRect(frameX - 2, y, frameWidth + 3, frameHeight);
		            g1.drawImage(GameManager.getInstance().logoImage, frameX, y + (frameHeight >> 1), 10);
		            GameUtils.drawImageRegion(g1, GameManager.getInstance().logoImage, frameX + frameWidth, y + (frameHeight >> 1), 2, 6);
		            g1.setClip(clipX, clipY, clipWidth, clipHeight);
		            g1.setColor(color);
		            
		            int tagX = 25;
		            int tagWidth = 189;
		            // Regions of blueTagImage mark the four corners of the selected row.
		            GameUtils.drawImageRegion(g, UiResources.blueTagImage, tagX, y, 4, 20);
		            GameUtils.drawImageRegion(g, UiResources.blueTagImage, tagX + tagWidth, y, 2, 24);
		            GameUtils.drawImageRegion(g, UiResources.blueTagImage, tagX, y + frameHeight + 1, 6, 36);
		            GameUtils.drawImageRegion(g, UiResources.blueTagImage, tagX + tagWidth, y + frameHeight + 1, 7, 40);
		            g.setClip(0, 0, 240, 320);
					UiPainter.drawStringColored(g, "每天可使用门票", 120, (int) (titleY), -1, 0x11);
					UiPainter.drawStringColored(g, "增加1次进入机会", 120, (int) (titleY + UiPainter.lineHeight), -1, 0x11);
				}else{
					UiPainter.drawStringColored(g, "无副本", 120, 154, -1, 0x11);
				}
			}
			
			UiPainter.drawTopBanner(g, "副本");
			UiPainter.drawSoftKeys(g, (byte)1, (byte)2);
			break;

		}
	
	}

	/**
	 * Handles one key per call, tested in order: confirm (8192 or 131072), close (262144), then 1
	 * and 4, which move the cursor. Confirm acts on the entry at scrollOffset + selectedRow and is
	 * ignored when that index is past the end of the list.
	 */
	protected final void handleInput() {
		switch (state) {
		case 0:
			ObjectList lst;
			if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072))
			{
				lst = GameManager.getInstance().world.copyList;
				if (lst != null)
				{
					if (scrollOffset + selectedRow < lst.size())
					{
						TaskInfo task = (TaskInfo)lst.get(scrollOffset + selectedRow);
						// For status 0, a two-item SelectMenu opens with a listener holding the
						// task title if the world level reaches the task level; otherwise a dialog
						// states the required level. Both paths return here.
						if (task.getStatusIndex() == 0)
						{
							if (task.getLevel() <= GameManager.getInstance().world.level)
							{
								String taskName = task.getTitle();
								SelectMenu menu = (SelectMenu)UiResources.getInstance().createWidget(104);
								menu.setItems((new String[] {
									"1.\u81EA\u52A8\u7EC4\u961F", "2.\u8FDB\u5165\u526F\u672C"
								}));
								menu.addListener(new PlayerActionListener(this, menu, taskName));
							} else
							{
								GameManager.getInstance().showDialog(0, (new StringBuffer()).append("\u7B49\u7EA7\u4E0D\u591F,\u8FDB\u5165\u6B64\u526F\u672C\u9700\u8981").append(task.getLevel()).append("\u7EA7!").toString());
							}
							return;
						}
						// Statuses 2 and 1 each open a confirmation dialog whose listener gets the
						// task title; any other status does nothing.
						if (task.getStatusIndex() == 2)
						{
							String taskName = task.getTitle();
							MessageDialog dlg = (MessageDialog)UiResources.getInstance().createWidget(102);
							dlg.show("\u63D0\u793A", "\u989D\u5916\u8FDB\u5165\u526F\u672C\u9700\u8981\u6D88\u8017\u4E00\u5F20[\u79D8\u5883\u5730\u56FE],\u662F\u5426\u589E\u6B21?");
							dlg.addListener(new SendChatStringTask(this, taskName, dlg));
						} else
						if (task.getStatusIndex() == 1)
						{
							String taskName = task.getTitle();
							MessageDialog dlg = (MessageDialog)UiResources.getInstance().createWidget(102);
							dlg.show("\u63D0\u793A", "\u662F\u5426\u786E\u5B9A\u53D6\u6D88\u6392\u961F?");
							dlg.addListener(new SendStringTask(this, taskName, dlg));
						}
					}
				}					
			}else if(GameCanvas.isKeyPressed(262144)){
				UiResources.getInstance().removeWidget(this);
			}else if(GameCanvas.isKeyPressed(1)){
				lst = GameManager.getInstance().world.copyList;
				if(lst != null){
					// The new row comes back at index 0 and the new offset at index 1; keys 1 and
					// 4 differ only in the boolean passed.
					byte[] scrollData = UiPainter.stepCursor(selectedRow, scrollOffset, lst.size(), visibleRows,
		    				true);
		    		selectedRow = (byte) scrollData[0];
		    		scrollOffset = (byte) scrollData[1];
				}
			} else if (GameCanvas.isKeyPressed(4)) {
				lst = GameManager.getInstance().world.copyList;
				if(lst != null){
					byte[] scrollData = UiPainter.stepCursor(selectedRow, scrollOffset, lst.size(), visibleRows,
		    				false);
		    		selectedRow = (byte) scrollData[0];
		    		scrollOffset = (byte) scrollData[1];
				}
			}
			break;
		}
	
	}
	
	/**
	 * Reads a signed count byte, then that many TaskInfo records, replacing the list contents. A
	 * count of zero or less, which includes any byte above 127, leaves both the list and the
	 * screen untouched. Because 0x38a equals 906, an open screen is reused and a new one is
	 * created with the same id; setState(0) then shows the list view.
	 */
	public static final void readCopyList(DataInputStream in)
    throws IOException
	{			
		byte count = in.readByte();
		ObjectList copyList;
		if(count > 0)
	    {
	        copyList = (ObjectList) GameManager.getInstance().world.copyList;
	        copyList.clear();
	        for(byte i = 0; i < count; i++){
	        	TaskInfo task = new TaskInfo();
	            task.read(in);
	            copyList.add(task);
	        }
	        CopyMenu menu = (CopyMenu)UiResources.getInstance().findWidgetById(0x38a);
	        if(menu == null){
	        	menu = (CopyMenu)UiResources.getInstance().createWidget(906);
	        }
	        menu.setState(0);
	    }
    }
	
	/**
	 * Reads the title, then the reward, in that order. A '`' separates the two sentences of the
	 * message.
	 *
	 * Reply 60003 (chosen): UTF dungeon title, UTF reward.
	 */
	public static void readWinMessage(DataInputStream in)
            throws IOException
    {
        String tittle = in.readUTF();
        String item = in.readUTF();
       (new StringBuffer()).append("副本 : ").append(tittle).append(", 奖励 : ").append(item).toString(); 
        MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
        // The first button label is empty and the second is null; the message is built from the
        // two strings read above.
        dialog.showWithButtons("胜利", "", null, (new StringBuffer()).append("恭喜您完成").append(tittle).append("!").append('`').append("获得").append(item).append("!").toString());
        dialog.addListener(new CloseWinMessageAction(dialog));
    }
	
	/**
	 * Exactly one button label is set: a nonzero flag fills the first and leaves the second null,
	 * and zero does the reverse. The same flag is passed to ConfirmTask.
	 */
	public static void readConfirmDialog(DataInputStream in)
    throws IOException
    {
        byte danger = in.readByte();
        String msg = in.readUTF();
        MessageDialog dialog = (MessageDialog)UiResources.getInstance().createWidget(102);
        dialog.showWithButtons("提示", danger != 0 ? "\u786E\u5B9A" : null, danger == 0 ? "\u8FD4\u56DE" : null, msg);
        dialog.addListener(new ConfirmTask(danger, dialog));
    }
	
	/**
	 * Reads size pairs of a UTF title and a byte value. Each value becomes the status index of
	 * every copyList task with that title. Every pair is read even when nothing matches, which
	 * keeps the stream aligned, and unmatched names are dropped.
	 */
	public static void readItemCounts(DataInputStream in)
    throws IOException
    {
        byte size = in.readByte();
        ObjectList copyList = null;
        TaskInfo task = null;
        if(size > 0){
        	 copyList = GameManager.getInstance().world.copyList;
        		 String name;
                 byte count;
                 for(int i = 0; i < size; i++)
                 {
                     name = in.readUTF();
                     count = in.readByte();
                     for(int j = 0; j < copyList.size(); j++)
                     {
                         task = (TaskInfo)copyList.get(j);
                         if(task.getTitle().equals(name))
                             task.setStatusIndex(count);
                     }

        	 
                 }
        }
        
    }
	
	
}
