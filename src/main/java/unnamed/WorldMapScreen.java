/*
 * Drives a two-mode world map and a scene NPC list, and turns server replies into an NPC dialog.
 * In state 2, loadWorldMap shows the whole world with an animated marker on the chosen area;
 * selecting an area opens its detail map, and selecting a spot there asks to teleport. In state 1,
 * filled by readNpcList, a scrolling list offers pathfinding to a chosen entry. readServerState
 * either opens a dialog panel built from task and function lists and sets state 0, or starts
 * auto-routing to an NPC id. paintContent and handleInput both branch on the shared state, and
 * both read the showDetail, areaIndex and subIndex cursors.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameCanvas;

/**
 * A screen whose drawing and key handling depend on state: 2 is the map, 1 is the NPC list, and 0
 * draws nothing and ignores keys.
 */
public final class WorldMapScreen extends BaseScreen
{
	// marker x,y per area on the world map
	private final int[] areaPositions = {
		53, 73, 261, 126, 60, 210, 142, 40, 248, 60, 115, 263, 123, 169, 210, 230, 186, 160
	};

	// next area for up, down, left, right
	private int[][] areaLinks = {
		{ 2, 2, 4, 3 },
		{ 4, 7, 8, 2 },
		{ 0, 0, 1, 5 },
		{ 5, 6, 0, 4 },
		{ 7, 1, 3, 0 },
		{ 6, 3, 2, 7 },
		{ 3, 5, 2, 8 },
		{ 8, 4, 5, 2 },
		{ 4, 7, 6, 1 }
	};

	// marker x,y pairs for the spots of each area map
	private int[][] areaCoords = {
		{
			147, 145, 103, 124, 66, 90, 141, 68, 32, 134
		},
		{
			52, 75, 93, 109, 39, 143, 136, 146, 146, 74
		},
		{
			44, 68, 39, 146, 90, 90, 126, 151, 141, 78
		},
		{
			126, 142, 150, 80, 40, 140, 95, 62, 37, 66, 75, 121
		},
		{
			57, 137, 90, 66, 31, 95, 132, 80, 152, 146, 104, 154
		},
		{
			28, 84, 84, 100, 148, 124, 54, 139, 107, 153, 128, 71
		},
		{
			69, 68, 113, 63, 150, 91, 122, 147, 60, 154, 32, 97
		},
		{
			30, 77, 73, 100, 102, 149, 147, 81, 44, 144, 101, 72, 138, 142
		},
		{
		}
	};

	/**
	 * Each key here lines up with the same position's x,y pair in areaCoords, so the spot count
	 * per area equals half that row's length (area 0: 10 values, 5 keys). This key goes to
	 * SendTextAction when a teleport is confirmed.
	 */
	private final String[][] areaKeys = {
		{
			"kunl_ylc", "kunl_srl", "kunl_klxy", "kunl_nbl", "kunl_xh"
		},
		{
			"tais_mxg", "tais_tqd", "tais_dzf", "tais_bxc", "tais_rgf"
		},
		{
			"dongt_dtx", "dongt_dts", "dongt_xfc", "dongt_lxf", "dongt_nym"
		},
		{
			"yaoc_yzy", "yaoc_bcy", "yaoc_ytt", "yaoc_yt", "yaoc_pty", "yaoc_qld"
		},
		{
			"pengl_plg", "pengl_lxd", "pengl_dxf", "pengl_sml", "pengl_qsy", "pengl_dht"
		},
		{
			"huangq_wxt", "huangq_mpz", "huangq_dgt", "huangq_gmg", "huangq_nhq", "huangq_stc"
		},
		{
			"changa_tjg", "changa_ws", "changa_ds", "changa_fry", "changa_ces", "changa_xs"
		},
		{
			"yanl_xwc", "yanl_sly", "yanl_ssd", "yanl_yld", "yanl_pdd", "yanl_wjy", "yanl_zld"
		},
		{
		}
	};

	/**
	 * Runs parallel to areaKeys and areaCoords; the confirmation prompt reads the name at the same
	 * [area][spot] indices.
	 */
	private final String[][] areaNames = {
		{
			"\u7389\u9f99\u6751", "\u5c04\u65e5\u5cad", "\u6606\u4ed1\u96ea\u539f", "\u51dd\u78a7\u6797", "\u897f\u6d77"
		},
		{
			"\u660e\u971e\u8c37", "\u5929\u9f50\u6bbf", "\u5cb1\u5b97\u574a", "\u78a7\u971e\u7960", "\u65e5\u89c2\u5cf0"
		},
		{
			"\u6d1e\u5ead\u4e61", "\u6d1e\u5ead\u5c71", "\u6e58\u5983\u7960", "\u7075\u865a\u5e9c", "\u5357\u5cb3\u5e99"
		},
		{
			"\u8fce\u771f\u5d16", "\u767e\u8349\u56ed", "\u6d74\u5929\u53f0", "\u7476\u53f0", "\u87e0\u6843\u56ed", "\u9752\u9e3e\u6bbf"
		},
		{
			"\u84ec\u83b1\u9601", "\u51cc\u865a\u6e21", "\u6d1e\u865a\u5e9c", "\u795e\u6728\u6797", "\u5947\u517d\u5d16", "\u4e1c\u534e\u53f0"
		},
		{
			"\u671b\u4e61\u53f0", "\u5b5f\u5a46\u5e84", "\u70b9\u9b3c\u53f0", "\u9b3c\u95e8\u5173", "\u5948\u4f55\u6865", "\u4e09\u9014\u5ddd"
		},
		{
			"\u592a\u6781\u5bab", "\u6e2d\u6c34", "\u4e1c\u5e02", "\u8299\u84c9\u56ed", "\u6148\u6069\u5bfa", "\u897f\u5e02"
		},
		{
			"\u8840\u6c61\u6c60", "\u68ee\u7f57\u72f1", "\u751f\u6b7b\u9053", "\u960e\u7f57\u6bbf", "\u5e73\u7b49\u6bbf", "\u65e0\u95f4\u72f1", "\u8f6c\u8f6e\u6bbf"
		},
		{
		}
	};

	public ScrollTextPanel dialogPanel = null;
	public Vector taskList = null;
	public Vector funList = null;
	private String npcName = null;
	private String dialogText = null;
	public byte stage = 0;
	/**
	 * Entries are ItemInfo records filled by readNpcList; null when the last read had no entries.
	 */
	private ObjectList npcList = null;
	/**
	 * The cursor row inside the visible window; the selected entry is topIndex + scrollOffset.
	 */
	private byte scrollOffset = 0;
	private byte topIndex = 0;
	/**
	 * Width of one frame of the marker strip, i.e. the strip width divided by 7, set once in
	 * loadWorldMap.
	 */
	private byte tileWidth = 0;
	private byte tileHeight = 0;
	private Image worldMapImage = null;
	private Image worldIndexImage = null;
	private int areaIndex = 0;
	private int subIndex = 0;
	private byte animFrame = 0;
	private boolean showDetail = false;

	public WorldMapScreen(int type)
	{
		super(type);
	}

	protected final void paintContent(Graphics g)
	{
		switch (this.state) {
		case 2:
			if (this.worldMapImage != null) {
				g.setClip(0, 0, 240, 320);
				g.setColor(-16777216);
				g.fillRect(0, 0, 240, 320);
				if (this.showDetail) {
					// Spot coordinates are relative to the detail map, which is drawn at (40,70),
					// so each one is shifted by that origin below.
					int x = this.areaCoords[this.areaIndex][(this.subIndex << 1)];
					int y = this.areaCoords[this.areaIndex][((this.subIndex << 1) + 1)];
					int offset = 0;
					g.drawImage(this.worldMapImage, 40, 70, 20);
					if (this.worldIndexImage != null) {
						// Clipping to one tile and then drawing the whole strip shifted left by
						// animFrame tile widths shows only frame animFrame; e.g. with tileWidth 20
						// and frame 3, the strip starts 60 pixels left of the marker.
						g.setClip(x + 40, y - this.tileHeight + 70, this.tileWidth, this.tileHeight);
						g.drawImage(this.worldIndexImage, x - this.animFrame * this.tileWidth + 40, y - this.tileHeight + 70, 20);
					}
				}
				else {
					int x = this.areaPositions[(this.areaIndex << 1)];
					int y = this.areaPositions[((this.areaIndex << 1) + 1)];
					int offset = 0;
					// The world image is wider than the 240-pixel screen, so areas to the right
					// scroll it 60 pixels left; area 1 at x 261 is drawn at 201 and stays visible.
					if (x > 180)
						offset = 60;
					g.drawImage(this.worldMapImage, 0 - offset, 0, 20);
					if (this.worldIndexImage != null) {
						g.setClip(x - offset, y - this.tileHeight, this.tileWidth, this.tileHeight);
						g.drawImage(this.worldIndexImage, x - this.animFrame * this.tileWidth - offset, y - this.tileHeight, 20);
					}

				}

			}

			break;
		case 1:
			UiPainter.drawBackdrop(g);
			int rightShift = 0;
			// The scroll bar and the 12-pixel narrowing of the panel only apply when there are
			// more entries than visible rows. That also keeps size - 1 above zero in the
			// percentage, e.g. selected index 9 of 10 gives 100.
			if ((this.npcList != null) && (this.npcList.size() > UiPainter.rowsLowCount)) {
				rightShift = 12;
				UiPainter.drawScrollBar(g, 211, 37, UiPainter.lowPanelHeight, (this.topIndex + this.scrollOffset) * 100 / (this.npcList.size() - 1));
			}

			UiPainter.drawRingsOnly(g, 25, 37, 190 - rightShift, UiPainter.lowPanelHeight);

			g.setClip(0, 0, 240, 320);
			for (int i = 0; i < UiPainter.rowsLowCount; i++)
			{
				// Rows past the end of the list, or every row when there is no list, are skipped
				// but still counted, so row positions stay fixed.
				if (this.npcList == null) continue; if (this.topIndex + i >= this.npcList.size()) {
					continue;
				}
				ItemInfo npc = (ItemInfo)this.npcList.get(this.topIndex + i);
				int ny = 41 + i * UiPainter.lineHeight;
				int color = UiResources.getColor(5);
				// A status of 1 to 4 picks BattleScene.statusIcons[status - 1]. The name then
				// starts after that icon, plus 16 more pixels when a flag icon sits between them.
				if (npc.status > 0) {
					if ((npc.status > 0) && (npc.status < 5)) {
						int imgW = BattleScene.statusIcons[(npc.status - 1)].getWidth();
						g.drawImage(BattleScene.statusIcons[(npc.status - 1)], 30, ny + (UiPainter.lineHeight >> 1), 6);
						if (npc.flagB > 0) {
							drawStatusIcon(g, npc.flagB, 30 + imgW, ny + (UiPainter.lineHeight >> 1));
							UiPainter.drawStringColored(g, npc.name, 30 + imgW + 16, ny, color, 20);
						}
						else {
							UiPainter.drawStringColored(g, npc.name, 30 + imgW, ny, color, 20); }
					}
				}
				else if (npc.flagB > 0) {
					drawStatusIcon(g, npc.flagB, 30, ny + (UiPainter.lineHeight >> 1));
					UiPainter.drawStringColored(g, npc.name, 46, ny, color, 20);
				}
				else {
					UiPainter.drawStringColored(g, npc.name, 30, ny, color, 20);
				}

				// The type label is right-aligned (anchor TOP|RIGHT) at the panel's inner edge,
				// which moves left with rightShift.
				if (npc.kind == 1)
					UiPainter.drawStringColored(g, "NPC", 220 - rightShift - 8, ny, color, 24);
				else if (npc.kind == 4)
					UiPainter.drawStringColored(g, "传送门", 220 - rightShift - 8, ny, color, 24);
				else if (npc.kind == 3)
					UiPainter.drawStringColored(g, "互动", 220 - rightShift - 8, ny, color, 24);
				else if (npc.kind == 2) {
					UiPainter.drawStringColored(g, "怪物", 220 - rightShift - 8, ny, color, 24);
				}

			}
			// The selector frame follows scrollOffset, not the absolute index, because rows are
			// drawn relative to topIndex.
			UiPainter.drawSelectorFrame(g, 25, 40 + this.scrollOffset * UiPainter.lineHeight, 190 - rightShift, UiPainter.lineHeight);
			UiPainter.drawTopBanner(g, "场景信息");
			UiPainter.drawSoftKeys(g, (byte)6, (byte)2);
			break;
		case 0:
		}
	}

	protected final void handleInput()
	{
		switch (this.state) {
		case 2:
			// Either select key acts. On the detail map it asks to teleport to the current spot,
			// but only while world.canOperate() allows it.
			if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
				if (this.showDetail) {
					if (GameManager.getInstance().world.canOperate()) {
						MessageDialog prompt = (MessageDialog)UiResources.getInstance().createWidget(102);
						String key = this.areaKeys[this.areaIndex][this.subIndex];
						String msg = "传送到" + this.areaNames[this.areaIndex][this.subIndex] + "需要消耗神行符文一枚,是否传送?";
						prompt.show("提示", msg);
						prompt.addListener(new SendTextAction(this, key, prompt));
					}
				}
				else {
					// An area whose coordinate row is empty has no spots, so a notice is shown
					// instead of opening a detail map.
					if ((this.areaCoords[this.areaIndex] == null) || (this.areaCoords[this.areaIndex].length <= 0))
					{
						GameManager.getInstance().showDialog(0, "此区域暂未开放!");
					}
					else {
						// Drops the current image reference before loading the next; the file
						// number is areaIndex + 1, so area 0 loads area1.png.
						this.worldMapImage = null;
						this.worldMapImage = GameUtils.loadImage("/img/worldmap/area" + (this.areaIndex + 1) + ".png");
						this.showDetail = true;
					}
				}
			} else if (GameCanvas.isKeyPressed(262144)) {
				UiResources desc = UiResources.getInstance();
				BaseScreen screen = desc.findWidgetById(900);
				// loadWorldMap resets areaIndex to 0, so it is saved and put back so that leaving
				// a detail map keeps the marker on the same area. subIndex stays reset to 0.
				if (this.showDetail) {
					int keptArea = this.areaIndex;
					loadWorldMap();
					this.areaIndex = keptArea;
				}
				else if (screen != null){
					desc.removeWidget(this);
				}
			} else if (GameCanvas.isKeyPressed(1)) {
				// On the detail map, up and left step back through the spots and wrap to the last
				// one; e.g. with 5 spots, 0 becomes 4. Down and right step forward and wrap to 0.
				// On the overview each key follows the matching areaLinks column.
				if (this.showDetail) {
					this.subIndex -= 1;
					if (this.subIndex < 0) this.subIndex = ((this.areaCoords[this.areaIndex].length >> 1) - 1); 
				}
				else {
					this.areaIndex = this.areaLinks[this.areaIndex][0];
				}
			}
			else if (GameCanvas.isKeyPressed(4)) {
				if (this.showDetail) {
					this.subIndex += 1;
					if (this.subIndex >= (this.areaCoords[this.areaIndex].length >> 1)) this.subIndex = 0; 
				}
				else {
					this.areaIndex = this.areaLinks[this.areaIndex][1];
				}
			}
			else if (GameCanvas.isKeyPressed(8)) {
				if (this.showDetail) {
					this.subIndex -= 1;
					if (this.subIndex < 0) this.subIndex = ((this.areaCoords[this.areaIndex].length >> 1) - 1); 
				}
				else {
					this.areaIndex = this.areaLinks[this.areaIndex][2];
				}
			}
			else if (GameCanvas.isKeyPressed(2)) {
				if (this.showDetail) {
					this.subIndex += 1;
					if (this.subIndex >= (this.areaCoords[this.areaIndex].length >> 1)) this.subIndex = 0; 
				}
				else {
					this.areaIndex = this.areaLinks[this.areaIndex][3];
				}
			}
			// Advances the marker animation once per input pass, cycling 0 to 6 to match the 7
			// frames that tileWidth is based on.
			this.animFrame = (++this.animFrame >= 7 ? 0 : this.animFrame);
			break;
		case 1:
			if ((GameCanvas.isKeyPressed(131072)) || (GameCanvas.isKeyPressed(8192))) {
				// The bounds check guards against the cursor being past the end of a list that was
				// reloaded with fewer entries.
				if ((GameManager.getInstance().world.canOperate()) && (this.npcList != null) && (this.topIndex + this.scrollOffset < this.npcList.size()))
				{
					ItemInfo npc = (ItemInfo)this.npcList.get(this.topIndex + this.scrollOffset);
					// seller holds the key read by readNpcList; without it there is nothing to
					// route to, so an error notice is shown instead of the prompt.
					if (npc.seller != null)
					{
						MessageDialog prompt = (MessageDialog)UiResources.getInstance().createWidget(102);
						prompt.show("提示", "是否寻路到" + npc.name + "?");
						final WorldMapScreen w = this;
						prompt.addListener(new NpcPathFindAction(w, npc, prompt));
					} else {
						GameManager.getInstance().showDialog(0, "寻路[" + npc.name + "]的key为空!");
					}
				}
			}
			else if (GameCanvas.isKeyPressed(262144)) {
				UiResources desc = UiResources.getInstance();
				BaseScreen screen = desc.findWidgetById(900);
				if (screen != null) {
					desc.removeWidget(this);
				}
			}
			else if (GameCanvas.isKeyPressed(1)) {
				if ((this.npcList != null) && (this.npcList.size() > 1)) {
					// stepCursor returns the new scrollOffset at [0] and the new topIndex at [1];
					// true moves up, false moves down.
					byte[] r = UiPainter.stepCursor(this.scrollOffset, this.topIndex, this.npcList.size(), UiPainter.rowsLowCount, true);
					this.scrollOffset = r[0];
					this.topIndex = r[1];
				}
			} else if (GameCanvas.isKeyPressed(4)) {
				if ((this.npcList != null) && (this.npcList.size() > 1)) {
					byte[] r = UiPainter.stepCursor(this.scrollOffset, this.topIndex, this.npcList.size(), UiPainter.rowsLowCount, false);
					this.scrollOffset = r[0];
					this.topIndex = r[1];
				}
			}

			this.animFrame = (++this.animFrame >= 7 ? 0 : this.animFrame);
			break;
		case 0:
		}
	}

	/**
	 * Only the single-bit values 1, 2, 4, 8 and 16 map to GameManager images 0 to 4, drawn left-
	 * and vertically centred; any other value draws nothing.
	 */
	private static void drawStatusIcon(Graphics g, byte type, int x, int y)
	{
		switch (type) {
		case 1:
			g.drawImage(GameManager.getInstance().images[0], x, y, 6);
			break;
		case 2:
			g.drawImage(GameManager.getInstance().images[1], x, y, 6);
			break;
		case 4:
			g.drawImage(GameManager.getInstance().images[2], x, y, 6);
			break;
		case 8:
			g.drawImage(GameManager.getInstance().images[3], x, y, 6);
			break;
		case 16:
			g.drawImage(GameManager.getInstance().images[4], x, y, 6);
		}
	}

	public final void readServerState(DataInputStream da) throws IOException
	{
		int i;
		// The reads below must follow the stream's field order exactly. A state of 0 reads nothing
		// more, 2 reads one id, and any other value reads a full dialog record.
		short state = da.readShort();
		new StringBuffer().append("state = ").append(state).toString();
		if (state != 0 && state != 2) {
			this.npcName = da.readUTF();
			this.dialogText = da.readUTF();
			String headUrl = da.readUTF();

			// Counts are read as signed bytes, so a value of 0 or below leaves the list null.
			int taskListSize = da.readByte();

			new StringBuffer().append("name = ").append(this.npcName).toString();
			new StringBuffer().append("dialog = ").append(this.dialogText).toString();
			new StringBuffer().append("headUrl = ").append(headUrl).toString();
			new StringBuffer().append("taskList size = ").append(taskListSize).toString();

			this.taskList = null;
			if (taskListSize > 0) {
				this.taskList = new Vector();
				for (i = 0; i < taskListSize; i++) {
					MailSummary task = new MailSummary();
					String taskId = da.readUTF();
					String taskName = da.readUTF();
					byte taskState = da.readByte();
					byte taskType = da.readByte();
					task.sender = taskId;
					task.title = taskName;
					// The first byte is stored in kind, which buildSelectionItems uses to index
					// the status colour and label; the second byte goes into state.
					task.kind = taskState;
					task.state = taskType;

					new StringBuffer().append("taskId[").append(i).append("].taskID = ").append(taskId).toString();
					new StringBuffer().append("taskId[").append(i).append("].taskName = ").append(taskName).toString();
					new StringBuffer().append("taskId[").append(i).append("].taskState = ").append(taskState).toString();

					this.taskList.addElement(task);
				}
			}

			int funListSize = da.readByte();
			new StringBuffer().append("funList size = ").append(funListSize).toString();
			this.funList = null;
			if (funListSize > 0) {
				this.funList = new Vector();
				for (i = 0; i < funListSize; i++) {
					ItemInfo func = new ItemInfo();
					func.name = da.readUTF();
					// Each function entry is a name, an int kept in count and a string kept in
					// seller, read in that order.
					func.count = da.readInt();
					func.seller = da.readUTF();
					new StringBuffer().append("funName[").append(i).append("].funName = ").append(func.name).toString();
					new StringBuffer().append("funName[").append(i).append("].instruct = ").append(func.count).toString();
					new StringBuffer().append("funName[").append(i).append("].id = ").append(func.seller).toString();
					this.funList.addElement(func);
				}
			}

			// Closes the task screen (901) and main menu (501) if they are open before the dialog
			// panel is created.
			UiResources w = UiResources.getInstance();
			TaskScreen tw = (TaskScreen)w.findWidgetById(901);
			if (tw != null) w.removeWidget(tw);

			MainMenu mw = (MainMenu)w.findWidgetById(501);
			if (mw != null) {
				w.removeWidget(mw);
			}
			this.dialogPanel = ((ScrollTextPanel)UiResources.getInstance().createWidget(103));
			if (this.dialogPanel != null) {
				String[] items = buildSelectionItems();
				this.dialogPanel.setContent(this.npcName, this.dialogText, items);
				Object listener = this;
				// With neither tasks nor functions the dialog has no choices, so its listener only
				// closes the window; otherwise NpcListSelectAction handles choices.
				if ((this.taskList == null) && (this.funList == null)) listener = new CloseWindowAction((WorldMapScreen)listener);
				else {
					listener = new NpcListSelectAction((WorldMapScreen)listener);
				}
				this.dialogPanel.addListener((Action)listener);
			}
			// State 0 keeps this screen from drawing or reacting while the dialog panel is shown.
			setState(0);
			GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
		} else if (state == 2) {
			long id = da.readLong();
			// Only a positive id starts routing; the connection is released before the scene is
			// asked for that NPC, and nothing moves if it is not found.
			if (id > 0L)
			{
				GameManager.getInstance().connection.release();
				ActorSprite actor = ((BattleScene)GameManager.getInstance().scene).findNpc(id);
				if (actor != null) {
					GameManager.getInstance().world.autoRouteTo(actor);
				}
				new StringBuffer().append("距离过远寻路到 : ").append(id).toString();
			}
		}
	}

	public final void readNpcList(DataInputStream da)
		throws IOException
	{
		byte npcListSize = da.readByte();
		new StringBuffer().append("读取场景地图NPC长度 : ").append(npcListSize).toString();
		// The old list is cleared and dropped before reading, so an empty reply leaves npcList
		// null.
		if (this.npcList != null) {
			this.npcList.clear();
			this.npcList = null;
		}
		if (npcListSize > 0) {
			this.npcList = new ObjectList();
			// Resetting the cursor here keeps topIndex + scrollOffset inside the new list.
			this.topIndex = 0;
			this.scrollOffset = 0;
			for (byte i = 0; i < npcListSize; i = (byte)(i + 1)) {
				ItemInfo npc = new ItemInfo();
				npc.kind = da.readByte();
				npc.seller = da.readUTF();
				npc.name = da.readUTF();
				npc.flagB = da.readByte();
				npc.status = da.readByte();
				this.npcList.add(npc);
				new StringBuffer().append("第").append(i + 1).append("个NPC type : ").append(npc.kind).append(", key : ").append(npc.seller).append(", name : ").append(npc.name).append(", status : ").append(npc.status).toString();
			}

			UiResources w = UiResources.getInstance();
			BaseScreen mw = w.findWidgetById(501);
			if (mw != null) {
				w.removeWidget(mw);
			}
			// State 1 switches painting and input to the NPC list. The screen is added only when
			// no widget with id 900 is found, so a second call reuses the registration.
			setState(1);

			BaseScreen m = w.findWidgetById(900);
			if (m == null) w.addWidget(this);
		} else {
			GameManager.getInstance().showDialog(0, "当前场景无NPC!");
		}
	}

	/**
	 * Tasks come first and functions after them, so a selection index below taskList.size() is a
	 * task. For example, 2 tasks and 3 functions give 5 items, with the functions at 2 to 4.
	 * Returns null when both lists are null or empty.
	 */
	private String[] buildSelectionItems() {
		int s = 0;
		if (this.taskList != null)
			s = 0 + this.taskList.size();
		if (this.funList != null)
			s += this.funList.size();
		if (s > 0) {
			String[] l = new String[s];
			int index = 0;
			if (this.taskList != null) {
				for (int i = 0; i < this.taskList.size(); i++) {
					MailSummary updateTask = (MailSummary)this.taskList.elementAt(i);
					// Each task title is prefixed by a coloured status label from the mark tag,
					// both picked by the task's kind.
					l[index] = ("<mark c=" + updateTask.statusHexColors[updateTask.kind] + ">" + updateTask.statusLabels[updateTask.kind] + "</mark>" + updateTask.title);
					new StringBuffer().append("添加NPC列表 : ").append(l[index]).toString();
					index++;
				}
			}
			if (this.funList != null) {
				for (int i = 0; i < this.funList.size(); i++) {
					l[index] = ((ItemInfo)this.funList.elementAt(i)).name;
					new StringBuffer().append("添加NPC列表 : ").append(l[index]).toString();
					index++;
				}
			}
			return l;
		}
		return null;
	}
	/**
	 * Called to open the overview and when leaving a detail map. The marker strip is loaded only
	 * once, and its frame size and animation reset happen only then. The area and spot cursors,
	 * state 2 and overview mode are reset on every call.
	 */
	public final void loadWorldMap() {
		this.worldMapImage = null;
		this.worldMapImage = GameUtils.loadImage("/img/worldmap/worldmap.png");
		if (this.worldIndexImage == null) {
			this.worldIndexImage = GameUtils.loadImage("/img/worldmap/worldindex.png");
			this.tileWidth = (byte)(this.worldIndexImage.getWidth() / 7);
			this.tileHeight = (byte)this.worldIndexImage.getHeight();
			this.animFrame = 0;
		}
		this.areaIndex = 0;
		this.subIndex = 0;
		setState(2);
		this.showDetail = false;
	}

}
