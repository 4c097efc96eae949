/*
 * Runs a two-state team screen on a 240 by 320 display: the player's own team members, or a paged
 * list of nearby teams. Static readers parse server packets from a DataInputStream, find or create
 * the panel widget with id 601, then fill its list, the parallel per-row nameTooLong and
 * scrollOffsets arrays, and set ready. paintContent draws the current state, and handleInput moves
 * the shared static selectedIndex and page, or opens a SelectMenu whose listener works on the
 * panel. Package-level static helpers act on the row at selectedIndex, and close drops both lists
 * so fresh packets must refill them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.Actor;
import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Owns all team UI state; most of it is written by the static packet readers rather than by
 * instance methods.
 */
public final class TeamPanel extends BaseScreen {

	/**
	 * Becomes true only after a reader has built the list and its scroll arrays, and is cleared
	 * before a query or cancel is sent; updateScroll runs only while it is true.
	 */
	private boolean ready;

	// 当前选中的行
	public static int selectedIndex = 0;

	// 列表文字颜色
	private static final int FG_COLOR = 5;

	/**
	 * Starts on the members view; the bounds match the frame that paintContent draws at 12, 12,
	 * 216, 285.
	 */
	public TeamPanel(int id) {
		super(id);
		state = STATE_MEMBERS;
		setBounds(12, 12, 216, 285);
	}

	/**
	 * Draws the shared titled frame, then the tabs, column headers and rows for the current state;
	 * any other state value draws only the frame.
	 */
	protected final void paintContent(Graphics g) {
		UiPainter.resetClip(g);
		
		UiPainter.drawTitledPanelEx(g, 12, 12, 216, 285, "\u961F\u4F0D", true, true);
		switch (state) {
		case STATE_MEMBERS:
			// 标签栏
            g.setClip(myTeamX, panelTop, colWidth, rowHeight);
            // The boolean after the label marks the active tab, so here the own-team tab is
            // highlighted and the nearby tab is not.
            UiPainter.drawTextWithShadow(g, myTeamX, panelTop, colWidth, rowHeight, myTabLabel, true, false);
            g.setClip(nearbyTabX, panelTop, colWidth, rowHeight);
            UiPainter.drawTextWithShadow(g, nearbyTabX, panelTop, colWidth, rowHeight, nearbyTabLabel, false, false);
            UiPainter.drawArrowButton(g, myTeamX - 22, panelTop, true);
            UiPainter.drawArrowButton(g, nearbyTabX + colWidth, panelTop, false);
            
            // 列头行
            drawColumnHeaders(g, "\u73A9\u5BB6\u59D3\u540D", "\u79CD\u65CF", "\u7B49\u7EA7",
                    "\u804C\u4E1A");
            
            // Members are not paged, so the page control below always gets page 0 of 1.
            drawMemberList(g);
		
            // 翻页
            UiPainter.drawPageControls(g, x + (width >> 1), y + height - 4, 0, 1);
            
            // 按钮
            if (teamId == 0L) {
                // The centered button is drawn only while teamId is 0, which readTeamInfo uses to
                // mean the player is in no team.
                g.setClip(x + (width >> 1) - (buttonWidth >> 1), buttonY, buttonWidth,
                        buttonHeight);
                UiPainter.drawCenteredText(g, x + (width >> 1) - (buttonWidth >> 1), buttonY,
                        buttonWidth, buttonHeight, buttonLabel, true);
            }
			break;
		case STATE_NEARBY:
			// 队伍列表
            g.setClip(myTeamX, panelTop, colWidth, rowHeight);
            UiPainter.drawTextWithShadow(g, myTeamX, panelTop, colWidth, rowHeight, myTabLabel, false, false);
            g.setClip(nearbyTabX, panelTop, colWidth, rowHeight);
            UiPainter.drawTextWithShadow(g, nearbyTabX, panelTop, colWidth, rowHeight, nearbyTabLabel, true, false);
            UiPainter.drawArrowButton(g, myTeamX - 22, panelTop, true);
            UiPainter.drawArrowButton(g, nearbyTabX + colWidth, panelTop, false);
			
            // 列头行
            drawColumnHeaders(g, "\u961F\u957F\u540D\u79F0", "\u4EBA\u6570", "\u7B49\u7EA7", "\u4F4D\u7F6E");
            
            drawListFrame(g);
            int startIdx;
            int endIdx;
            // An empty or missing list sets the selection to -1, which the selected-member helpers
            // treat as no selection.
            if (nearbyTeams == null || nearbyTeams.size() == 0) {
                selectedIndex = -1;
            } else {
                // The row range for the page: with 5 rows per page and 12 teams, page 0 covers 0
                // to 4 and the last page (2) runs from 10 to size, so rows 10 and 11.
                startIdx = pageIndex * rowsPerPage;
                endIdx = (pageIndex == pageCount - 1) ? nearbyTeams.size() : ((pageIndex + 1) * rowsPerPage);
                for (int idx = startIdx; idx < endIdx; ++idx) {
                    PlayerRole team = (PlayerRole) nearbyTeams.get(idx);
                    if (idx == selectedIndex) {
                        // Resets the clip to the whole screen so the selector frame is not cut by
                        // the column clip left over from the previous row.
                        g.setClip(0, 0, 240, 320);
                        // Screen row is idx modulo rowsPerPage: idx 7 with 5 rows per page lands
                        // on row 2, at listTop + 44.
                        UiPainter.drawSelectorFrame(g, 22, listTop + (idx % rowsPerPage) * 22, 196, 22);
                    }
                    int fg = UiResources.getColor(FG_COLOR);
                    int row = idx % rowsPerPage;
                    // Clips each cell to its column so long text cannot spill into the next one.
                    g.setClip(24, listTop + 2 + row * 22, 78, 22);
                    UiPainter.drawStringColored(g, team.roleName, 63, listTop + row * 22 + textOffset,
                            fg, Graphics.HCENTER | Graphics.TOP);
                    g.setClip(108, listTop + 2 + row * 22, 114, 22);
                    // readNearbyTeams stores the member count in stamina; it is shown over a fixed
                    // 4.
                    UiPainter.drawStringColored(g, (new StringBuffer().append(team.stamina).append("/")).append(4).toString(), 124,
                    		listTop + row * 22 + textOffset, fg, Graphics.HCENTER | Graphics.TOP);
                    UiPainter.drawStringColored(g, (new StringBuffer().append(team.rankLevel).append("")).toString(),
                            162, listTop + row * 22 + textOffset, fg, Graphics.HCENTER | Graphics.TOP);
                    // guildName carries the location string that readNearbyTeams reads for each
                    // team.
                    UiPainter.drawStringColored(g, team.guildName, 200, listTop + row * 22 + textOffset, fg,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
            
            // 翻页
            UiPainter.drawPageControls(g, x + (width >> 1), y + height - 4, pageIndex, pageCount);
            break;
        default:
            return;
		}
	}

	/**
	 * Called every frame; frameCount counts these calls and is the only clock for the name-scroll
	 * timing.
	 */
	protected final void handleInput() {
		++frameCount;
	    switch (state) {
	    case STATE_MEMBERS:
	    	// Scrolling waits for ready so it never indexes arrays that a reader is still
	    	// rebuilding.
	    	if(ready)
	    		updateScroll();
	        // Either of these two keys opens an action menu for the selected member; the options
	        // depend on whether the player is leader and whether the selected row is the player's
	        // own.
	        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
	        	if (members != null) {
	        		Actor self = GameManager.getInstance().world;
	        		String[] opts;
	        		// lastTime holds player ids (readTeamInfo stores each member id there), so
	        		// this tests whether the local player leads the team.
	        		if (leaderId == self.lastTime) {
	        			// 我是队长
	        			if(selectedMemberId(members) == self.lastTime){
	        				opts = new String[] { "1.\u67E5\u770B", "2.\u89E3\u6563\u961F\u4F0D", "3.\u79BB\u5f00\u961F\u4F0D",
	        			            "0.\u8FD4\u56DE" };
		        			SelectMenu menu = (SelectMenu) UiResources.getInstance()
		        			.createWidget(104);
		        			menu.setItems(opts);
		        			menu.addListener(new TradeDialogListener(TeamPanel.this, menu));
	        			}else{
	        				// Leader selecting another member gets the full nine-option menu,
	        				// handled by ItemActionTask.
	        				opts = new String[] { "1.\u67E5\u770B", "2.\u52A0\u4E3A\u597D\u53CB", "3.\u8E22\u51FA\u961F\u4F0D", "4.\u8F6C\u8BA9\u961F\u957F",
					                "5.\u89E3\u6563\u961F\u4F0D", "6.\u4F20\u97F3\u5165\u5BC6", "7.\u4EA4\u6613",
					                "8.\u52A0\u5165\u9ED1\u540D\u5355", "0.\u8FD4\u56DE" };
	        			SelectMenu menu = (SelectMenu) UiResources.getInstance()
	        			.createWidget(104);
	        			menu.setItems(opts);
	        			menu.addListener(new ItemActionTask(TeamPanel.this,menu));
	        			}
	        		} else if(selectedMemberId(members) == self.lastTime){
	        			// 我是普通队员，查看自己退出队伍
	        			opts = new String[] { "1.\u67E5\u770B", "2.\u9000\u51FA\u961F\u4F0D", "0.\u8FD4\u56DE" };
	        			// A plain member selecting their own row gets a three-option menu.
	        			SelectMenu menu = (SelectMenu) UiResources.getInstance()
	        			.createWidget(104);
	        			menu.setItems(opts);
	        			menu.addListener(new TaskAction(TeamPanel.this,menu));
						
					} else {
	        			// 我是普通队员，查看他人信息面板
						opts = new String[] { "1.\u67E5\u770B", "2.\u52A0\u4E3A\u597D\u53CB", "3.\u4F20\u97F3\u5165\u5BC6",
					                "4.\u4EA4\u6613", "5.\u52A0\u5165\u9ED1\u540D\u5355", "0.\u8FD4\u56DE" };
	        			// A plain member selecting someone else gets a six-option menu.
	        			SelectMenu menu = (SelectMenu) UiResources.getInstance()
	        			.createWidget(104);
	        			menu.setItems(opts);
	        			menu.addListener(new ItemUseTask(TeamPanel.this,menu));
					}
	        	}
	        } else if (GameCanvas.isKeyPressed(262144)) {
	        	close();
	        } else if (GameCanvas.isKeyPressed(1)) {
	            // Stops at row 0; there is no paging in this view, so the selection just clamps.
	            if (members != null && selectedIndex > 0) {
	                --selectedIndex;
	            }
	        } else if (GameCanvas.isKeyPressed(4)) {
	            // Stops at the last member, so selectedIndex stays within the list.
	            if (members != null && selectedIndex < members.size() - 1) {
	                ++selectedIndex;
	            }
	        } else if (GameCanvas.isKeyPressed(16384)) {
	        	// Always true in this branch; ready is cleared so scrolling pauses until a reader
	        	// sets it again after the reply.
	        	if (state != STATE_NEARBY) {
	        		ready = false;
	                GameManager.getInstance().connection.sendTeamQuery();
				}
	        } else if (GameCanvas.isKeyPressed(65536)) {
	           
	        } else if (GameCanvas.isKeyPressed(16)) {
	            // Sends only under the same condition that shows the button, teamId 0.
	            if (teamId == 0L) {
	                GameManager.getInstance().connection.sendTeamLeave();
	            }
	        }
	        break;
	    case STATE_NEARBY:
	    	if(ready)
	    		updateScroll();
	        // Opens the nearby-team menu only when there is at least one team to act on.
	        if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
	        	if(nearbyTeams != null && nearbyTeams.size() != 0){
	        		String[] opts = { "1.\u67E5\u770B", "2,\u52A0\u4E3A\u597D\u53CB", "3.\u7533\u8BF7\u5165\u961F", "4.\u4F20\u97F3\u5165\u5BC6",
	        	                "5.\u52A0\u5165\u9ED1\u540D\u5355", "0.\u8FD4\u56DE" };
	    			SelectMenu menu = (SelectMenu) UiResources.getInstance()
	    			.createWidget(104);
	    			menu.setItems(opts);
	    			menu.addListener(new ItemListTask(TeamPanel.this, menu));
	        		
	        	}
	        } else if (GameCanvas.isKeyPressed(262144)) {
	            close();
	        } else if (GameCanvas.isKeyPressed(1)) {
        		// Moves up within the page; at the page's first row it goes back one page to the
        		// previous page's last row, e.g. with 5 rows, selection 5 on page 1 becomes 4 on
        		// page 0.
        		if (nearbyTeams != null) {
                    if (selectedIndex > pageIndex * rowsPerPage) {
                        --selectedIndex;
                    } else if (pageIndex != 0) {
                        --pageIndex;
                        --selectedIndex;
                    }
                }
	        } else if (GameCanvas.isKeyPressed(4)) {
	            if (nearbyTeams != null) {
	                // Last row bound for the current page: with 12 teams and 5 rows, page 2 ends
	                // at 12, so the selection stops at 11.
	                int maxRow = (pageIndex == pageCount - 1) ? nearbyTeams.size() : ((pageIndex + 1) * rowsPerPage);
	                if (selectedIndex < maxRow - 1) {
	                    ++selectedIndex;
	                } else if (pageIndex < pageCount - 1) {
	                    ++pageIndex;
	                    ++selectedIndex;
	                }
	            }
	        } else if (GameCanvas.isKeyPressed(8)) {
	        	// Page keys jump to the first row of the new page, e.g. going back to page 1 with
	        	// 5 rows selects row 5.
	        	if (pageIndex != 0) {
	                --pageIndex;
	                selectedIndex = pageIndex * rowsPerPage;
	            }
	        } else if (GameCanvas.isKeyPressed(2)) {
	        	if (pageIndex != pageCount - 1) {
	                ++pageIndex;
	                selectedIndex = pageIndex * rowsPerPage;
	            }
	        } else if (GameCanvas.isKeyPressed(65536)) {
	            // Always true here; clears ready and sends the cancel before any reply arrives.
	            if (state != STATE_MEMBERS) {
	            	ready = false;
	           		PacketSender.sendTeamCancel();
				}
	        }
	        break;
	    default:
	        return;
	    }
	}

	/**
	 * Drops both lists after the base close so a reopened panel shows only data from newly
	 * received packets.
	 */
	protected final void close() {
		super.close();
		if(nearbyTeams != null)
			nearbyTeams = null;
		if(members != null)
			members = null;
	}

	// 组队状态
	// 队员面板
	private static final int STATE_MEMBERS = 0;
	// 附近队伍面板
	private static final int STATE_NEARBY = 1;
	// 当前队伍Id
	private long teamId;
	
	/**
	 * One flag per row, set when the name is wider than colWidth - 4 pixels; parallel to whichever
	 * list was read last.
	 */
	private boolean[] nameTooLong;
    /**
     * Per-row pixel shift subtracted from the name's x position; only the selected row's entry
     * grows.
     */
    private int[] scrollOffsets;
    /**
     * One of SCROLL_IDLE, SCROLL_PLAY or SCROLL_PAUSE; shared by all rows.
     */
    private int scrollState;
    /**
     * Incremented before updateScroll runs, so a recorded start is at least 1 and never matches
     * the 0 sentinel.
     */
    private int frameCount;
    /**
     * Frame at which the current wait began; 0 means no wait has been recorded yet.
     */
    private int stateStart = 0;

	// 队员列表
	private ObjectList members = null;
	// 队长Id
    private long leaderId = -1L;
	
    // 附近队伍列表
	private ObjectList nearbyTeams = null;
	
	// 标签栏
    byte tab = 0;
    static byte TAB_MY_TEAM = 1;
    static byte TAB_NEARBY = 2;
    /**
     * Also the width that readers measure names against to decide whether they must scroll.
     */
    private int colWidth = 80;
    private int rowHeight = 22;
    private int panelTop = 12 + UiPainter.headerHeight;
    /**
     * Two 80-pixel tabs meet at x 120, the middle of the 240-pixel screen, so this one starts at
     * 40.
     */
    private int myTeamX = 120 - colWidth;
    private String myTabLabel = "\u6211\u7684\u961F\u4F0D";
    private int nearbyTabX = 120;
    private String nearbyTabLabel = "\u9644\u8FD1\u961F\u4F0D";
    
    // 列头行
    private final int headerY = panelTop + rowHeight + 3;
    
    /**
     * Takes 22 and 25 pixels from the shared list height for the tab and header rows.
     */
    private final int listHeight = UiPainter.listHeight - 22 - 25;
    /**
     * The header row is 23 pixels high, plus a 2-pixel gap before the first list row.
     */
    private final int listTop = headerY + 23 + 2;
    
    /**
     * The button sits a fixed 115 pixels below the list top.
     */
    private int buttonY = listTop + 115;
	private int buttonWidth  = 80;
    private int buttonHeight  = 22;
    private String buttonLabel = "1.\u81EA\u52A8\u7EC4\u961F";
    
    // 翻页
    private final int textOffset  = (22 - GameCanvas.fontHeight) >> 1;
    /**
     * Whole 22-pixel rows that fit, after 4 pixels of frame: a list height of 114 gives 110 / 22 =
     * 5 rows.
     */
    private int rowsPerPage  = (listHeight - 4) / 22;
    private int pageIndex = 0;
    /**
     * Starts at 1 so a panel with no data still shows a single page.
     */
    private int pageCount = 1;
    
    // 按列绘制列头
	private void drawColumnHeaders(Graphics g, String h0, String h1, String h2, String h3) {
		// Four columns at x 22, 106, 144 and 182, widths 82 and three of 36, with 2-pixel gaps,
		// ending at 218; drawListFrame and the row clips use the same layout.
		UiPainter.drawLabeledPanel(g, 22, headerY, 82, 23, h0);
        UiPainter.drawLabeledPanel(g, 106, headerY, 36, 23, h1);
        UiPainter.drawLabeledPanel(g, 144, headerY, 36, 23, h2);
        UiPainter.drawLabeledPanel(g, 182, headerY, 36, 23, h3);
    }
	
	// 队员列表
	private void drawMemberList(Graphics g) {
		// 框线
		drawListFrame(g);
		// Same empty-list rule as the nearby view: no rows means selection -1.
		if (members == null || members.size() == 0) {
            selectedIndex = -1;
		} else {
			// Holds the list's monitor while walking it so every get uses an index below the
			// current size.
			synchronized (members) {
				for (int i = 0; i < members.size(); i++) {
					PlayerRole member = (PlayerRole) members.get(i);
	                if(i == selectedIndex) {
	                    g.setClip(0, 0, 240, 320);
	                    UiPainter.drawSelectorFrame(g, 22,
	                    		listTop + i * 22, 196, 22);
	                }
	                
	                int fg = UiResources.getColor(FG_COLOR);
					g.setClip(24, listTop + 2 + i * 22, 78, 22);
					// The name is left-aligned at x 24 minus the scroll offset inside a 78-pixel
					// clip, so an offset of 10 draws it at 14 and slides its start out of view.
					UiPainter.drawStringColored(g, member.roleName, 22 - scrollOffsets[i] + 2,
	                    	listTop + i * 22 + textOffset, fg, Graphics.LEFT
							| Graphics.TOP);
	            	g.setClip(108, listTop + 2 + i * 22, 114, 22);
	            	// battleMode indexes the race name table, and the last entry of professions
	            	// picks the class name.
	            	UiPainter.drawStringColored(g, PlayerRole.raceNames[member.battleMode],
	                    124, listTop + i * 22 + textOffset, fg, Graphics.HCENTER
	                            | Graphics.TOP);
	                if (member.online) {
	                	UiPainter
	                            .drawStringColored(g, ( member.rankLevel+"").toString(), 162,
	                                    listTop + i * 22 + textOffset, fg,
	                                    Graphics.HCENTER | Graphics.TOP);
	                    UiPainter.drawStringColored(g,
	                            PlayerRole.classNames[member.professions[member.professions.length - 1]],
	                            200, listTop + i * 22 + textOffset, fg,
	                            Graphics.HCENTER | Graphics.TOP);
	                } else {
	                	// Offline members show "--" for level and class, drawn 5 pixels lower than
	                	// the online text.
	                	UiPainter.drawStringColored(g, "--", 162, listTop + 5 + i * 22 + textOffset,
	                			fg, Graphics.HCENTER | Graphics.TOP);
	                	UiPainter.drawStringColored(g, "--", 200, listTop + 5 + i * 22 + textOffset, fg, Graphics.HCENTER | Graphics.TOP);
	                }
				}
			}
		}
	}
	
	private void drawListFrame(Graphics g) {
		drawColumn(g, 22, listTop, 82, listHeight);
		drawColumn(g, 106, listTop, 36, listHeight);
		drawColumn(g, 144, listTop, 36, listHeight);
		drawColumn(g, 182, listTop, 36, listHeight);
	}
	
	

	private static void drawColumn(Graphics g, int x, int y, int w, int h) {
		// Clips one pixel short of the height before drawing the small frame.
		g.setClip(x, y, w, h - 1);
		UiPainter.drawMiniFrame(g, x, y, w, h);
	}
	
	// ==================== 文字滚动 ===========================================
	private void updateScroll() {
		// Returns when no list has been read or the selection is outside the flag array, including
		// the -1 no-selection value.
		if(nameTooLong == null || scrollOffsets == null)
			return;
		
		if (selectedIndex >= nameTooLong.length || selectedIndex < 0)
			return;
		// Only the selected row animates, and only if its name is too wide.
		if (nameTooLong[selectedIndex]) {
			switch (scrollState) {
				// Waits 20 frames with the name at rest before it starts moving.
				case SCROLL_IDLE :
					if (stateStart == 0) {
						// 记录当前帧数,用于停顿一段时间的计算
						stateStart = frameCount;
					} else if (frameCount - stateStart >= 20) {
						scrollState = SCROLL_PLAY;
						stateStart = 0;
					}
					break;
				case SCROLL_PLAY :
					// Moves one pixel per frame up to 76, so a full scroll takes 76 frames.
					if (scrollOffsets[selectedIndex] < 76)
						scrollOffsets[selectedIndex]++;
					else
						scrollState = SCROLL_PAUSE;
					break;
				case SCROLL_PAUSE :
					// Holds the scrolled name for 10 frames, then snaps it back to 0 and waits
					// again.
					if (stateStart == 0)
						stateStart = frameCount;
					else if (frameCount - stateStart >= 10) {
						scrollState = SCROLL_IDLE;
						stateStart = 0;
						scrollOffsets[selectedIndex] = 0;
					}
					break;
				default :
					break;
			}
		}
		// Clears the offset of a row that is no longer selected; the break means at most one such
		// row is reset per frame.
		for (int i = 0; i < scrollOffsets.length; i++) {
			if (scrollOffsets[i] != 0 && selectedIndex != i) {
				scrollOffsets[i] = 0;
				break;
			}
		}
	}
	
	private static final int SCROLL_IDLE = 0;
	private static final int SCROLL_PLAY = 1;
	private static final int SCROLL_PAUSE = 2;
	
	/** 收到队伍信息 */
	public static void readTeamInfo(DataInputStream in){
		// Calls connection.release first, then reads status, tip text, team id, leader id and the
		// member records in that order, all from the same stream.
		try {
			GameManager.getInstance().connection.release();
			short st = in.readShort();// 本请求的状态码
			String tips = in.readUTF();
			// Status 0 only shows the tip; the rest of the packet is still read.
			if (st == 0) {
				GameManager.getInstance().showDialog(2, tips);
			}
			// Reuses the open panel if there is one, otherwise creates it, so a packet can arrive
			// before the screen is opened.
			TeamPanel teamPanel = (TeamPanel)UiResources.getInstance().findWidgetById(601);
			if (teamPanel == null)
	               teamPanel = (TeamPanel) UiResources.getInstance().createWidget(601);
			teamPanel.state = STATE_MEMBERS;
			teamPanel.teamId = in.readLong();
			// Team id 0 clears the member list and stops reading, leaving leaderId, the scroll
			// arrays and ready as they were.
			if (teamPanel.teamId == 0l) {//队伍Id 为0 说明不在队伍中
				teamPanel.members = null;
				return;
			}
			teamPanel.leaderId = in.readLong();
			new StringBuffer().append("组队 队长的ＩＤ").append(teamPanel.leaderId).toString();
			new StringBuffer().append("队伍的ＩＤ").append(teamPanel.teamId).toString();
			teamPanel.members = new ObjectList();
			teamPanel.members.clear();
			
			// The old arrays are dropped before parsing so updateScroll returns early until the
			// new ones are in place.
			teamPanel.nameTooLong = null;
			teamPanel.scrollOffsets = null;
			
			// 总组队 成员的数量
			int count = in.readInt();
			new StringBuffer().append("组队 队员的数量").append(count).toString();
			
			ObjectList list = new ObjectList();
			for (int i = 0; i < count; i++) {
				long id = in.readLong();
				PlayerRole member = new PlayerRole();
				member.lastTime = id;
				new StringBuffer().append("id = ").append(member.lastTime).toString();

				// A status byte of 0 means online.
				member.online = (in.readByte() == 0);
				member.roleName = in.readUTF();
				member.rankLevel = in.readInt();
				member.battleMode = in.readByte();

				// Each member ends with a count as a short followed by that many profession bytes;
				// drawMemberList shows the last one.
				short proCount = in.readShort();
				member.professions = new byte[proCount];
				for (short j = 0; j < proCount; j++) {
					member.professions[j] = in.readByte();
				}
				list.add(member);
				new StringBuffer().append("name = ").append(member.roleName).toString();
				new StringBuffer().append("grade = ").append(member.rankLevel).toString();
				new StringBuffer().append("m_race = ").append(member.battleMode).toString();
			}
			
			// Builds the per-row scroll data before publishing; members is assigned after the
			// arrays so paint never sees a list longer than them.
			boolean[] tooLong = new boolean[list.size()];
			int[] offsets = new int[list.size()];
			for (int i = 0; i < tooLong.length; i++) {
				PlayerRole member = (PlayerRole) list.get(i);
				if (GameCanvas.font.stringWidth(member.roleName) > teamPanel.colWidth - 4) {
					tooLong[i] = true;
				} else {
					tooLong[i] = false;
				}
				offsets[i] = 0;
			}
			teamPanel.nameTooLong = tooLong;
			teamPanel.scrollOffsets = offsets;
			teamPanel.members = list;
			
			// Fresh data selects the first row and enables scrolling.
			selectedIndex = 0;
			teamPanel.ready = true;

		} catch (Throwable e) {
			// Rethrows any failure, including IOException, unchecked and unchanged.
			throw sneakyThrow(e);
		}

	}

	/** 收到入队申请/邀请 */
	public static void readInviteRequest(DataInputStream in) throws IOException {
		// Type 0 is shown as a join request and 1 as an invitation; other values get a dialog with
		// no buttons set but still the listener.
		byte agreeOrNot= in.readByte();//申请或邀请
		String memberName = in.readUTF();//申请/邀请人名字
		long targetId = in.readLong();//申请/邀请目标ID
		new StringBuffer().append("目标ID").append(targetId).toString();
		MessageDialog alertDialog = (MessageDialog)UiResources.getInstance().createWidget(102);
		if (agreeOrNot == 0) {
			alertDialog.showWithButtons("入队申请", "同意", "不同意", new StringBuffer().append(memberName).append("请求加入您的队伍").toString());
		} else if (agreeOrNot == 1) {
			alertDialog.showWithButtons("邀请组队", "同意", "不同意", new StringBuffer().append(memberName).append("向您发出了组队邀请").toString());
		}
		// The listener gets the type and target id so the reply can refer to the same request.
		alertDialog.addListener(new DealConfirmListener(agreeOrNot,targetId,alertDialog));
	}

	/** 邀请入队的结果 */
	public static void readInviteResult(DataInputStream in) throws IOException {
		short state = in.readShort();// 本请求的状态码
		new StringBuffer().append("状态码 : ").append(state).toString();
		// Codes not listed, such as 1, show no dialog.
		switch (state) {
			case 0 :
				GameManager.getInstance().showDialog(2, "您不是该队队长，没有邀请玩家入队权限");
				break;
			case 2 :
				GameManager.getInstance().showDialog(2, "您的队伍已满员");
				break;
			case 3 :
				GameManager.getInstance().showDialog(2, "对方已在您的队伍中");
				break;
			case 4 :
				GameManager.getInstance().showDialog(2, "对方正在其他队伍中");
				break;
			case 5 :
				GameManager.getInstance().showDialog(2, "您在对方的黑名单中");
				break;
			case 6 :
				GameManager.getInstance().showDialog(2, "您不能邀请自己哦，亲!");
				break;
			case 7 :
				GameManager.getInstance().showDialog(2, "对方正在其他队伍中");
				break;
			case 8 :
				GameManager.getInstance().showDialog(2, "无法创建队伍");
				break;
			case 9 :
				GameManager.getInstance().showDialog(2, "对方拒绝了您的组队邀请");
				break;
			case 10 :
				GameManager.getInstance().showDialog(2, "传送目标玩家失败");
				break;
			case 11 :
				GameManager.getInstance().showDialog(2, "无法获得队伍信息 ");
				break;
			case 12 :
				GameManager.getInstance().showDialog(2, "对方在您的黑名单中");
				break;
			case 13 :
				GameManager.getInstance().showDialog(2, "对方与您不在同一阵营");
				break;
		}
	}

	/** 退出组队信息 */
	public static void readLeaveResult(DataInputStream in) throws IOException {
		short state = in.readShort();// 本请求的状态码
		switch (state) {
			case 0 :
				GameManager.getInstance().showDialog(2, "您当前不在任何队伍中");
				break;
			case 1 :
				GameManager.getInstance().showDialog(2, "您已经离开了当前队伍");
				break;
			case 2 :
				GameManager.getInstance().showDialog(2, "无法获取队伍信息");
				break;
			case 3 :
				GameManager.getInstance().showDialog(2, "您不在当前队伍中");
				break;
		}
		// Only success clears the panel's team state and the world's team member list.
		if (state == 1) {
			TeamPanel teamPanel = (TeamPanel)UiResources.getInstance().findWidgetById(601);
			if (teamPanel == null)
	               teamPanel = (TeamPanel) UiResources.getInstance().createWidget(601);
			teamPanel.members = null;
			teamPanel.teamId = 0L;
			teamPanel.nameTooLong = null;
			teamPanel.scrollOffsets = null;
			selectedIndex = -1;
			GameManager.getInstance().world.teamMembers.removeAllElements();
		}
	}

	/** 玩家成员更改信息 */
	public static void readMemberChange(DataInputStream in) throws IOException {
		// Reads the status, shows a message for error codes, then always reads the action byte and
		// target id.
		short state = in.readShort();// 本请求的状态码
		switch (state) {
			case 0 :
				GameManager.getInstance().showDialog(2, "您当前不在任何队伍中");
				break;
			case 2 :
				GameManager.getInstance().showDialog(2, "无法获取队伍信息");
				break;
			case 3 :
				GameManager.getInstance().showDialog(2, "您不是该队队长，没有该操作权限。");
				break;
			case 4 :
				GameManager.getInstance().showDialog(2, "您不能对自己执行队长操作");
				break;
			case 5 :
				GameManager.getInstance().showDialog(2, "转让对象不在线");
				break;
			case 6 :
				GameManager.getInstance().showDialog(2, "对象不在您的队伍中");
				break;
		}
		TeamPanel teamPanel = (TeamPanel)UiResources.getInstance().findWidgetById(601);
		if (teamPanel == null)
            teamPanel = (TeamPanel) UiResources.getInstance().createWidget(601);
		byte action = in.readByte();// 队伍信息的动作
		long targetId = in.readLong();// 目标id
		switch (action) {
			case 0 :// 队长转移
				if (state == 1) {
					// A successful transfer just moves leaderId, which changes the menus
					// handleInput offers.
					teamPanel.leaderId = targetId;
				}
				break;
			case 1 :// 队员离开
				if (state == 1) {
					// Removes the member whose id matches; with members A, B, C and C selected,
					// removing C leaves size 2 and selectedIndex equal to it, so it drops to 1.
					for (int i = 0, len = teamPanel.members.size(); i < len; i++) {
						PlayerRole member = (PlayerRole) teamPanel.members.get(i);
						if (targetId == member.lastTime) {
							teamPanel.members.removeAt(i);
							// Decrements the selection when the removed row was above it, or when it
							// was the last row and selected.
							if (i < selectedIndex || selectedIndex == teamPanel.members.size())
								selectedIndex--;
							// Shifts the parallel arrays left over the removed slot; len is the
							// old size, so for length 3, removing index 0 copies slots 1 and 2
							// into 0 and 1 and leaves the last slot as it was.
							for (int j = i; j < len; j++) {
								if(j != len -1){
									teamPanel.nameTooLong[j] = teamPanel.nameTooLong[j+1];
									teamPanel.scrollOffsets[j] = teamPanel.scrollOffsets[j+1];
								}
							}
							break;
						}
					}
				}
				break;
			case 2 :// 解散组队
				// Disbanding clears everything the panel knows about the team, including leaderId
				// back to -1.
				if (state == 1) {
					teamPanel.members = null;
					teamPanel.teamId = 0L;
					teamPanel.leaderId = -1L;
					selectedIndex = -1;
					teamPanel.nameTooLong = null;
					teamPanel.scrollOffsets = null;
				}
				break;
		}
	}
		

	/** 附近队伍信息 */
	public static void readNearbyTeams(DataInputStream in) {
		// Calls connection.release first, then reads a team count and that many team records.
		try {
			GameManager.getInstance().connection.release();
			int teamCount = in.readInt();// 队伍数量
			TeamPanel teamPanel = (TeamPanel)UiResources.getInstance().findWidgetById(601);
			if (teamPanel == null)
	               teamPanel = (TeamPanel) UiResources.getInstance().createWidget(601);
			teamPanel.state = STATE_NEARBY;
			// A count of 0 or less only shows a notice; the previous list stays, but the state has
			// already switched to nearby.
			if (teamCount == 0 || teamCount < 0) {
				GameManager.getInstance().showDialog(1, "附近暂时没有队伍");
				return;
			}
			teamPanel.nameTooLong = null;
			teamPanel.scrollOffsets = null;
			
			teamPanel.nearbyTeams = new ObjectList();
			for (int i = 0; i < teamCount; i++) {
				PlayerRole activeTeam = new PlayerRole();
				// Each record holds a long, the member count, the leader name, the location and
				// the level, in that order.
				activeTeam.teamScore = in.readLong();
				activeTeam.stamina = in.readInt();// 队员数量
				activeTeam.roleName = in.readUTF();// 队长名称
				activeTeam.guildName = in.readUTF();// 位置
				activeTeam.rankLevel = in.readInt();// 等级
	            teamPanel.nearbyTeams.add(activeTeam);
			}
			boolean[] tooLong = new boolean[teamPanel.nearbyTeams.size()];
			int[] offsets = new int[teamPanel.nearbyTeams.size()];
			for (int i = 0; i < tooLong.length; i++) {
				PlayerRole activeTeam = (PlayerRole) teamPanel.nearbyTeams.get(i);
	            if (GameCanvas.font.stringWidth(activeTeam.roleName) > teamPanel.colWidth - 4) {
					tooLong[i] = true;
				} else {
					tooLong[i] = false;
				}
				offsets[i] = 0;		
			}
			teamPanel.nameTooLong = tooLong;
			teamPanel.scrollOffsets = offsets;
			teamPanel.state = STATE_NEARBY;
			if (teamPanel.nearbyTeams.size() != 0) {
				// Example: with 5 rows per page, 12 teams give (12 + 4) / 5 = 3 pages. An empty list
				// keeps the previous pageCount.
				teamPanel.pageCount = (teamPanel.nearbyTeams.size() + teamPanel.rowsPerPage - 1) / teamPanel.rowsPerPage;
			}
			// New data always restarts at the first team on the first page.
			selectedIndex = 0;
			teamPanel.pageIndex = 0;
			teamPanel.ready = true;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/** 收到加入组队情况回应 */
	public static void readJoinResult(DataInputStream in) throws IOException {
		short state = in.readShort();// 本请求的状态码
		// Maps status codes 0 to 6 to messages; other codes show nothing.
		switch (state) {
			case 0:
				//读不到队伍
				GameManager.getInstance().showDialog(2, "无法获取对方队伍信息");
				break;
			case 1:
				//成功申请入队
				GameManager.getInstance().showDialog(2, "申请加入队伍成功");
				break;
			case 2:
				// 队伍人数已满
				GameManager.getInstance().showDialog(2, "目标队伍已满员");
				break;
			case 3:
				//已在队伍中
				GameManager.getInstance().showDialog(2, "您当前已在队伍中，不能同时加入两个队伍");
				break;
			case 4:
				//在黑名单中
				GameManager.getInstance().showDialog(2, "您在该队队长的黑名单中");
				break;
			case 5:
				// 队伍队长不在线
				GameManager.getInstance().showDialog(2, "目标队伍队长不在线");
				break;
			case 6:
				//对方拒绝
				GameManager.getInstance().showDialog(2, "目标队伍队长拒绝了您的加入队伍请求");
				break;
		}

	}

	/** 收到自动组队的结果 */
	public static void readAutoCreateResult(DataInputStream in) throws IOException {
		// Shows the server's tip text whatever the status code is.
		GameManager.getInstance().connection.release();
		short state = in.readShort();
		String tips = in.readUTF();
		new StringBuffer().append("Team Auto Create-->state").append(state).toString();
		new StringBuffer().append("Team Auto Create-->提示信息").append(tips).toString();
		GameManager.getInstance().showDialog(2, tips);
	}
	
	/**
	 * Returns 0 when nothing is selected; the caller must pass a list that holds selectedIndex.
	 */
	private static long selectedMemberId(ObjectList members) {
		if (selectedIndex < 0)
			return 0;
		PlayerRole member = new PlayerRole();
		member = (PlayerRole) members.get(selectedIndex);
		return member.lastTime;
	}

	/**
	 * Returns an empty name for no selection, matching selectedMemberId returning 0.
	 */
	private static String selectedMemberName(ObjectList members) {
		if (selectedIndex < 0)
			return "";
		PlayerRole member = new PlayerRole();
		member = (PlayerRole) members.get(selectedIndex);
		return member.roleName;
	}

	protected final void closeLists() {
	}

	static ObjectList getMembers(TeamPanel panel) {
		return panel.members;
	}

	/**
	 * Sends the selected member's id with sendCmd145, or 0 if nothing is selected.
	 */
	static void showMemberInfo(TeamPanel panel, ObjectList list) {
		GameManager.getInstance().connection.sendCmd145(selectedMemberId(list));
	}

	static String selectedMemberName(TeamPanel panel, ObjectList list) {
		return selectedMemberName(list);
	}

	static long selectedMemberId(TeamPanel panel, ObjectList list) {
		return selectedMemberId(list);
	}

	/**
	 * Opens the whisper input already filled with the selected member's id and name.
	 */
	static void sendSecretMessage(TeamPanel panel, ObjectList list) {
		ChatScreen.openWhisperInput(selectedMemberId(list), selectedMemberName(list));
	}

	/**
	 * Sends action byte 1 with the selected member's id and name.
	 */
	static void kickMember(TeamPanel panel, ObjectList list) {
		PacketSender.sendLeaderHandle((byte) 1, selectedMemberId(list), selectedMemberName(list));
	}

	/**
	 * Sends type byte 1 with the selected member's name.
	 */
	static void addBlacklistEntry(TeamPanel panel, ObjectList list) {
		PacketSender.sendAddPlayerTypeByName((byte) 1, selectedMemberName(list));
	}

	static ObjectList getNearbyTeams(TeamPanel panel) {
		return panel.nearbyTeams;
	}

	// 将受检异常原样抛出，不声明 throws
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
