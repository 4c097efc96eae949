/*
 * Shows the bounty screens under three ids: 801 a paged list of wanted targets, 802 the detail of
 * one notice, 803 the player's own paged postings. The static load methods parse server replies
 * from a DataInputStream into the per-row arrays and the rows table, add a newly created page to
 * UiResources, and release the connection; paintContent and handleInput then read that shared
 * state. The paging methods never change curPage themselves: they record lastPage and send a page
 * request, and the next loadWanted or loadMine reply sets curPage and picks the selected row by
 * comparing it with lastPage. While a reply is parsed, loading keeps the rows from being drawn.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * One class serves all three ids; the id passed to the constructor picks the layout, the painting
 * and the key handling.
 */
public final class BountyPage extends BaseScreen { 
	 // 当前排序方式
    private byte sortOrder=0;
    // 正在载入数据时不绘制列表
    private boolean loading;
    // 每行赏金的货币类型
    private byte[] moneyTypes;
    // 名字过长时的滚动偏移
    private int[] nameOffsets;
    /**
     * Per-row ids and times, filled only by loadWanted; selectedId and selectedTime return -1
     * while they are null or the selection lies outside them.
     */
    private long[] ids;
    private long[] times;
    
    // 每页最大显示数量
    private static final int MAX_ROW_NUM=7;
    /**
     * Number of rows on the current page, capped at MAX_ROW_NUM by setRows; moveDown treats
     * showRow-1 as the last row.
     */
    private int showRow;
    
    /**
     * Zero-based page shown and total page count, both set only from server replies.
     */
    private short curPage, maxPage;
    
    /**
     * Column headers for 801/803, field captions for 802; labelX, labelY and labelWidths hold each
     * label's offset from the panel origin and its width.
     */
    private String[] labels;
    private int[] labelY,labelWidths,labelX;
    
    /**
     * Tick at which the current scroll wait began; 0 means the wait has not started yet.
     */
    private int dtick=0;
    // 上次页号
    private int lastPage;
    /**
     * For 801 and 803, one String[3] per row: name, amount and time text. For 802, index 0 holds
     * the first string of the reply, 1 the target, time and amount, 2 the wrapped notice lines.
     */
    private String[][] rows;
    /**
     * True where a row's name is wider than the first column minus its 6 pixels of padding, so it
     * needs scrolling.
     */
    private boolean[] name_ow;
    /**
     * Index of the highlighted row within the current page.
     */
    private int selected;
    // 名字滚动状态：0 等待，1 滚动，2 停留
    private int scrollState;
    /**
     * Counts handleInput calls; the scroll waits measure elapsed ticks against it.
     */
    private int tick;

	public BountyPage(int id) {
		super(id);
		
		setBounds(12, 12, 216, 285);
		switch(this.id)
		{
			case 801:
			case 803:
				labels=new String[] { 
						"通缉目标","酬金","时间"
				};
				labelWidths=new int[labels.length];
				labelX=new int[labels.length];
				labelY=new int[labels.length];
				
				// Column widths in units of 19 pixels give 76, 76 and 38; each column starts 3
				// pixels after the previous one, so labelX becomes 9, 88 and 167.
				int[] xs = new int[] {
					4,4,2
				};
				for(int i=0;i<labelWidths.length;i++)
				{
					labelWidths[i]=xs[i]*19;
					labelY[i]=UiPainter.headerHeight;
				}
				
				int xp = 9;
				for(int i=0;i<labelX.length;i++)
				{
					labelX[i]=xp;
					xp+=labelWidths[i]+3;
				}
				dtick = 0;
				sortOrder=0;
				lastPage = 0;
				selected=0;
				showRow = 8;
				curPage=0;
				maxPage=0;
				break;
			case 802:
				labels=new String[] {
						"通缉目标：","剩余时间：","赏金数额：","通缉榜文：","发布人："		
				};
				labelWidths=new int[labels.length];
				labelX=new int[labels.length];
				labelY=new int[labels.length];
				for(int i=0;i<labelWidths.length;i++)
				{
					// Every caption starts at x 9; drawValueBlock places each value 4 pixels past
					// the caption's measured width.
					labelWidths[i]=GameCanvas.font.stringWidth(labels[i]);
					labelX[i]=9;
				}
				
				// The first four captions stack smallPad apart; the publisher caption starts one
				// extra smallPad lower, and setRows later moves it below the wrapped notice text.
				int yp = UiPainter.headerHeight;
				for(int i=0;i<labels.length-1;i++)
				{
					labelY[i]=yp;
					yp+=UiPainter.smallPad;
				}	
				labelY[labelY.length-1]=yp+UiPainter.smallPad;
				break;
		}
	}
	
	@Override
	protected final void paintContent(Graphics g) {
		switch(id)
		{
			case 801:
				UiPainter.drawTitledPanel(g,x, y, width, height, "通缉令");
				drawLabels(g,labels,x,y);
				drawRows(g,x,y);
				if(maxPage!=0) {
					// drawRows leaves the clip on the last column, so the full screen is restored
					// before the page counter is drawn.
					g.setClip(0, 0, 240, 320);
					UiPainter.drawNumberCounter(g,x+(width>>1),y+height-12,curPage, maxPage);	
				}
				break;
			case 802:
				UiPainter.drawTitledPanelEx(g,x, y, width, height, "通缉令",false,true);
				drawStringArray(g,labels,x,y);
				drawValueBlock(g,rows,x,y);
				break;
			case 803:
				UiPainter.drawTitledPanelEx(g,x, y, width, height, "我的发布",false,true);
				drawLabels(g,labels,x,y);
				drawRows(g,x,y);
				break;
		}
	}
	
	/**
	 * 绘制标题
	 */
	private void drawLabels(Graphics g,String[] buf,int x,int y)
	{
		if(buf==null) return;
		for (int i = 0,len = buf.length; i < len; i++)
		{
			// Each header is a 26-pixel-high labelled panel; drawRows puts the row area 3 pixels
			// below it.
			UiPainter.drawLabeledPanel(g,x+labelX[i],y+labelY[i],labelWidths[i],26,buf[i]);	
		}
	}
	
	/**
	 * 居中绘制详情页的标题
	 */
	private void drawStringArray(Graphics g,String[] buf,int x,int y)
	{
		if(buf==null) return;
		for (int i = 0,len = buf.length; i < len; i++)
		{
			// Centring on half the caption's own measured width puts its left edge exactly at
			// labelX.
			UiPainter.drawStringColored(g,buf[i],x+labelX[i]+(labelWidths[i]>>1),y+labelY[i],0xFFFFFF,Graphics.TOP|Graphics.HCENTER);
		}
	}
	
	/**
	 * 绘制详情页的内容：目标、时间、赏金、榜文和发布人
	 */
	private void drawValueBlock(Graphics g,String[][] buf,int x,int y)
	{
		if(buf==null || buf.length<=0) return;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The clip is widened to the full 240x320 screen and put back at the end, so values
		// outside the panel's current clip still show.
		g.setClip(0, 0, 240, 320);
		g.setColor(UiResources.getColor(5));
		// buf[1] holds target, time and amount, drawn right of captions 0, 1 and 2; index 2 is
		// parsed back to a long and drawn as a number counter for money type 1, as a gold amount
		// for any other type.
		for(int i=0;i<buf[1].length;i++) {
			int px = x+labelX[i]+labelWidths[i]+4;
			int py = y+labelY[i];
			if(i==2) {
				long gold = Long.parseLong(buf[1][i]);
				if(moneyTypes[0]==1) {
					UiPainter.drawNumberCounter(g,px,py+3,gold,0);
				}else {
					UiPainter.drawGoldAmount(g,px,py+3,gold,0);
				}
			}else {
				g.drawString(buf[1][i],px,py,0);
			}
		}
		for(int i=0;i<buf[2].length;i++) {
			// Notice lines go one smallPad apart starting one smallPad below the notice caption;
			// with 3 lines they take offsets 1 to 3 smallPad, and setRows has moved the publisher
			// caption to 4 smallPad below.
			g.drawString(buf[2][i],x+16,y+labelY[3]+(i+1)*UiPainter.smallPad,0);
		}
		for(int i=0;i<buf[0].length;i++) {
			// buf[0] is drawn on the publisher line.
			g.drawString(buf[0][i],x+labelX[i]+labelWidths[i]+4,y+labelY[4],0);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Draws the striped column frames first, then either the empty message or the rows; the clip
	 * it sets for the last column stays in force after it returns.
	 */
	private void drawRows(Graphics g,int x,int y)
	{
		if(labels!=null) {
			for(int i=0;i<labels.length;i++) {
				int px = x+labelX[i];
				int py = y+labelY[i]+26+3;
				int w = labelWidths[i];
				// Frame height 186 is seven 26-pixel rows plus 2 pixels of border on each side.
				UiPainter.drawMiniFrame(g, px, py, w, 186);
				g.setClip(px, py, w, 186);
				// 隔行交替底色
				for(int row=0;row<7;row++) {
					if((row&1)==0) {
						g.setColor(UiResources.getColor(2));
						g.fillRect(px+2, py+2+row*26, w-4, 26);
					}else {
						g.setColor(UiResources.getColor(3));
						g.fillRect(px+2, py+2+row*26, w-4, 26);
					}
				}
			}
		}
		// maxPage stays 0 until a reply with pages arrives, and until then a centred message
		// replaces the rows.
		if(maxPage==0) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(0, 0, 240, 320);
			
			String sss = "没有信息";
			UiPainter.drawStringColored(g,sss,this.x+((width-GameCanvas.font.stringWidth(sss))>>1),this.y+(height>>1),UiResources.getColor(5),0);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			return;
		}
		drawBountyRows(g,rows,this.x,this.y);
	}
	
	/**
	 * 绘制列表各行，选中行高亮并加框
	 */
	private void drawBountyRows(Graphics g,String[][] buf,int x,int y)
	{
		// Nothing is drawn while a reply is being parsed, since the row arrays are being replaced.
		if(loading || buf==null || buf.length<1) return;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		for(int i=0;i<buf.length;i++) {
			if(selected==i) {
				g.setColor(UiResources.getColor(6));
			}else {
				g.setColor(UiResources.getColor(5));
			}
			for(int j=0;j<buf[i].length;j++) {
				int px = x+labelX[j]+3;
				// Row i sits (i+1) rows of 26 pixels below the header top, moved down by half the
				// gap between 26 and the font height to centre the text.
				int py = y+labelY[j]+3+(i+1)*26+(Math.abs(26-GameCanvas.font.getHeight())>>1);
				// Clipping each cell to its column width minus 6 hides the part of a scrolled name
				// that has moved past the left edge, and any overflow on the right.
				g.setClip(px, py, labelWidths[j]-6, 26);
				switch(j) {
					case 0:
						// nameOffsets shifts the name left; only the 801 branch of handleInput
						// advances it.
						g.drawString(buf[i][j], px-nameOffsets[i], py, 0);
						break;
					case 1:
						long gold = Long.parseLong(buf[i][j]);
						if(moneyTypes[i]==1) {
							// Both amount displays are centred in the 26-pixel row using
							// amountHeight and limited to the cell width.
							UiPainter.drawNumberCounter(g, px, py+((26-UiPainter.amountHeight)>>1), gold, labelWidths[j]-6);
							break;
						}
						UiPainter.drawGoldAmount(g, px, py+((26-UiPainter.amountHeight)>>1), gold, labelWidths[j]-6);
						break;
					default:
						g.drawString(buf[i][j], px, py, 0);
						break;
				}
			}
			if(selected==i) {
				// The selector frame spans 200 pixels from the first column and crosses every
				// column, so it needs the full screen clip.
				int sx = x+labelX[0];
				int sy = y+labelY[0]+3+(i+1)*26+2;
				g.setClip(0, 0, 240, 320);
				UiPainter.drawSelectorFrame(g, sx, sy, 200, 24);
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * 按键处理
	 */
	@Override
	protected final void handleInput() {
		// The tick advances on every call; 801 uses it to time the name scroll before reading
		// keys.
		tick++;
		switch(id)
		{
			case 801://通缉令
				// Scrolls the selected row's name only when it overflows: state 0 waits 20 ticks,
				// state 1 moves it 1 pixel per tick until the offset reaches the column width
				// minus 6 (70 for the 76-pixel column), state 2 holds 10 ticks, then the offset
				// returns to 0 and the cycle restarts.
				if(name_ow!=null && nameOffsets!=null) {
					if(selected<name_ow.length) {
						if(name_ow[selected]) {
							switch(scrollState) {
								case 0:
									// The first tick of a wait only records dtick; the state
									// changes once 20 ticks have passed since then.
									if(dtick == 0)
										dtick = tick;
									else if(tick-dtick>=20) {
										scrollState = 1;
										dtick = 0;
									}
									break;
								case 1:
									if(nameOffsets[selected]<labelWidths[0]-6) nameOffsets[selected]++;
									else
										scrollState = 2;
									break;
								case 2:
									if(dtick == 0)
										dtick = tick;
									else if(tick-dtick>=10) {
										scrollState = 0;
										dtick = 0;
										nameOffsets[selected]=0;
									}
									break;
							}
						}
						// Clears the offset of at most one unselected row per call, so a name left
						// scrolled snaps back after the selection moves.
						for(int i=0;i<nameOffsets.length;i++) {
							if(nameOffsets[i]!=0 && selected!=i) {
								nameOffsets[i]=0;
								break;
							}
						}
					}
				}
				if(GameCanvas.isKeyPressed(262144)) {
					close();
				}else if(GameCanvas.isKeyPressed(1)) {
					moveUp();
				}else if(GameCanvas.isKeyPressed(4)) {
					moveDown();
				}else if(GameCanvas.isKeyPressed(8)) {
					prevPage();
				}else if(GameCanvas.isKeyPressed(2)) {
					nextPage();
				}else if(GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
					// Opens a menu of eight actions; the listener is given this page and the menu.
					String[] buf = new String[]{
							"1.查看信息",
							"2.查看目标",
							"3.查看位置",
							"4.加为仇敌",
							"5.接通缉令",
							"6.酬金排序",
							"7.时间排序",
							"9.我的发布"
					};
					SelectMenu selectMenu = (SelectMenu) UiResources.getInstance().createWidget(104);
					selectMenu.setItems(buf);
					selectMenu.addListener(new ItemActionHandler(this,selectMenu));
				}
				break;
			case 802://通缉令详情
				// Closing the detail page shows the 801 list again, which loadNotice hid.
				if(GameCanvas.isKeyPressed(262144)) {
					close();
					BaseScreen item = UiResources.getInstance().findWidgetById(801);
					item.setVisible(true);
				}
				break;
			case 803://我的发布
				if(GameCanvas.isKeyPressed(262144)) {
					close();
					BaseScreen item = UiResources.getInstance().findWidgetById(801);
					item.setVisible(true);
				}else if(GameCanvas.isKeyPressed(1)) {
					moveUp();
				}else if(GameCanvas.isKeyPressed(4)) {
					moveDown();
				}else if(GameCanvas.isKeyPressed(8)) {
					prevPage();
				}else if(GameCanvas.isKeyPressed(2)) {
					nextPage();
				}
				break;
		}		
	}
	

	/** 上移处理 */
	private void moveUp()
	{
		// On the first row of page 0 nothing happens; inside a page only the index moves.
		if (selected == 0 && curPage == 0) return;
        if (selected > 0) { selected--; return; }
        // On row 0 of a later page the previous page is requested; selected stays put until the
        // reply, where lastPage > curPage moves it to the last row.
        if (curPage > 0) {
            lastPage = curPage;
            switch (id) {
                case 801:
                	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)(curPage-1),(short)MAX_ROW_NUM);
                    break;
                case 803:
                	GameManager.getInstance().connection.sendCmd40012((short)(curPage-1),(short)MAX_ROW_NUM);
                    break;
            }
        }
	}
	
	/** 下移处理 */
	private void moveDown()
	{
		// At the last shown row the next page is requested, or page 0 once on the last page; a
		// single-page list thus reloads page 0 and keeps the selection, since lastPage then equals
		// curPage.
		if(selected>=showRow-1) {
			if(curPage<maxPage-1) {
				lastPage = curPage;
				switch (id) {
	                case 801:
	                	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)(curPage+1),(short)MAX_ROW_NUM);
	                    break;
	                case 803:
	                	GameManager.getInstance().connection.sendCmd40012((short)(curPage+1),(short)MAX_ROW_NUM);
	                    break;
	            }
			}else {
				lastPage = curPage;
				switch (id) {
	                case 801:
	                	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)0,(short)MAX_ROW_NUM);
	                    break;
	                case 803:
	                	GameManager.getInstance().connection.sendCmd40012((short)0,(short)MAX_ROW_NUM);
	                    break;
	            }
			}
		}else if(selected+1<showRow){
			selected++;
		}
	}
	
	/** 上一页处理 */
	private void prevPage()
	{
		if(curPage>0) {
			lastPage = curPage;
			switch (id) {
	            case 801:
	            	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)(curPage-1),(short)MAX_ROW_NUM);
	                break;
	            case 803:
	            	GameManager.getInstance().connection.sendCmd40012((short)(curPage-1),(short)MAX_ROW_NUM);
	                break;
	        }
		}else {
			// On page 0 the list wraps to the last page, but only when there is more than one
			// page.
			if(maxPage>1) {
				lastPage = curPage;
				switch (id) {
		            case 801:
		            	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)(maxPage-1),(short)MAX_ROW_NUM);
		                break;
		            case 803:
		            	GameManager.getInstance().connection.sendCmd40012((short)(maxPage-1),(short)MAX_ROW_NUM);
		                break;
		        }
			}
		}
	}
	
	/** 下一页处理 */
	private void nextPage()
	{
		if(curPage<maxPage-1) {
			lastPage = curPage;
			switch (id) {
	            case 801:
	            	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)(curPage+1),(short)MAX_ROW_NUM);
	                break;
	            case 803:
	            	GameManager.getInstance().connection.sendCmd40012((short)(curPage+1),(short)MAX_ROW_NUM);
	                break;
	        }
		}else {
			// On the last page the list wraps to page 0 when there is more than one page;
			// otherwise nothing is sent.
			if(maxPage>1) {
				lastPage = curPage;
				switch (id) {
		            case 801:
		            	GameManager.getInstance().connection.sendCmd40013(sortOrder,(short)0,(short)MAX_ROW_NUM);
		                break;
		            case 803:
		            	GameManager.getInstance().connection.sendCmd40012((short)0,(short)MAX_ROW_NUM);
		                break;
		        }
			}
		}
	}
	
	/** 设置显示内容 */
	private void setRows(String[][] buf)
	{
		// An empty array is ignored and the old rows are kept.
		if(buf.length<=0) return;
		if(rows!=null) {
			rows = null;
		}
		rows = buf;
		switch(id) {
			case 801:
			case 803:
				// showRow follows the actual row count, so moveDown stops at the last filled row
				// of a short page.
				showRow = rows.length;
				if(showRow>MAX_ROW_NUM)
					showRow = MAX_ROW_NUM;
				if(curPage<maxPage-1) {
					
				}
				break;
			case 802:
				// Moves the publisher caption below the wrapped notice: one smallPad per line plus
				// one.
				if(buf[2]!=null) {
					int f = 0;
					f+=((1+buf[2].length)*UiPainter.smallPad);
					labelY[labelY.length-1]=labelY[labelY.length-2]+f;
				}
				break;
		}
	}
	
	/**
	 * 载入通缉令
	 */
	public static final void loadWanted( DataInputStream ds)
	{
		try {
			BountyPage bp;
			boolean b_Inited=false;
			// Reuses the open list when there is one, so paging replaces its data in place; only a
			// newly created page is added to UiResources at the end.
			bp=(BountyPage) UiResources.getInstance().findWidgetById(801);
			if(bp==null) {
				b_Inited=true;
				bp=(BountyPage) ItemFactory.create(801);
			}
            // Set before any field changes so painting skips the rows while they are rebuilt.
            bp.loading=true;
			// 第一个byte为1说明页号错误
            byte isError=ds.readByte();
            if (isError == 1) {
                GameManager.getInstance().connection.release();
                bp.loading=false;
                return;
            }
            // 读取总页数
            short num = ds.readShort();
            if (num == 0) {
            	GameManager.getInstance().showDialog(1, "没有通缉令！");
                GameManager.getInstance().connection.release();
                bp.loading=false;
                return;
            }
            // The reply echoes the sort code, so later page requests keep the same order.
            bp.sortOrder = ds.readByte();
            bp.maxPage = num;
            // 读取当前页数
           	bp.curPage = ds.readShort();
        	 //读取每页通缉令数
            short rowNum = ds.readShort();
            if(rowNum<1) {
                GameManager.getInstance().connection.release();
                bp.loading=false;
                return;
            }
           	// At most seven rows are read and kept.
           	if(rowNum>MAX_ROW_NUM) rowNum = MAX_ROW_NUM;
           	if(!b_Inited) {
           		bp.ids = null;
               	bp.times = null;
               	bp.moneyTypes = null;
               	bp.name_ow = null;
               	bp.nameOffsets = null;
           	}
           	bp.ids = new long[rowNum];
           	bp.times = new long[rowNum];
           	bp.moneyTypes = new byte[rowNum];
           	bp.name_ow = new boolean[rowNum];
           	bp.nameOffsets = new int[rowNum];
           	String[][] buf = new String[rowNum][3];
           	// Each row is read as id, time, name, money type, amount and remaining seconds, in
           	// that order.
           	for(short i=0;i<rowNum;i++) {
           		bp.ids[i]=ds.readLong();
            	bp.times[i]=ds.readLong();
            	buf[i][0]=ds.readUTF();
            	// The overflow test uses the column width minus the 6 pixels of cell padding, the
            	// same width drawBountyRows clips to.
            	if(GameCanvas.font.stringWidth(buf[i][0])>bp.labelWidths[0]-6) {
            		bp.name_ow[i]=true;
            	}else {
            		bp.name_ow[i]=false;
            	}
            	bp.nameOffsets[i]=0;
            	bp.moneyTypes[i]=ds.readByte();
            	// Type 0 amounts are divided by 100 twice, that is by 10000: 1234567 becomes 123.
            	// Other types are kept whole.
            	int scale = 1;
            	if(bp.moneyTypes[i]==0) scale = 100;
        		long gold = ds.readLong()/scale/scale;
        		buf[i][1]=""+gold;
            	int ptime = ds.readInt();
            	
            	int h,m;
            	// Seconds become zero-padded hours and minutes with the seconds dropped: 3725
            	// gives 01:02; hours of 100 or more print all their digits.
            	h = ptime/3600;
            	m = ptime%3600/60;
            	StringBuffer sbuf = new StringBuffer();
            	if(h<10) {
            		sbuf.append("0"+h+":");
            	}else {
            		sbuf.append(h+":");
            	}
            	if(m<10) {
            		sbuf.append("0"+m);
            	}else {
            		sbuf.append(m);
            	}
            	 
        		buf[i][2]=sbuf.toString();
            }
           	// Wrapping from the last page to page 0 and moving forward select row 0, moving back
           	// selects the last row; the wrap test comes first because it also has lastPage >
           	// curPage. On the same page the selection is kept.
           	if(bp.lastPage!=bp.curPage) {
           		//从最后一页翻到第一页
           		if(bp.curPage==0 && bp.lastPage==bp.maxPage-1) {
           			bp.selected=0;
           		}
           		//向前翻页
           		else if(bp.lastPage>bp.curPage) {
           			bp.selected=buf.length-1;
           		}else {
           			bp.selected=0;
           		}
           	}
           	// setRows runs after the selection is chosen and caps showRow to the row count.
           	bp.setRows(buf);
            if(b_Inited) {
            	UiResources.getInstance().addWidget(bp);
            }
            ds.close();
            GameManager.getInstance().connection.release();
            bp.loading=false;
		} catch (Exception e) {
			// The connection is released on every path, including a failed parse.
			GameManager.getInstance().connection.release();
			GameUtils.logException(e);
		}
	}
	
	/**
	 * 载入通缉令详情
	 */
	public static final void loadNotice( DataInputStream ds)
	{
		try {
			// A new 802 page is created on every call.
			BountyPage bp = (BountyPage) ItemFactory.create(802);
			// The reply holds a first string, kept in buf[0] and drawn on the publisher line, then
			// the target, remaining seconds, money type, amount and notice text.
			String[][] buf = new String[3][1];
			String[] buf2 = new String[3];
			String t = ds.readUTF();
			buf[0]=new String[]{
					t
			};
			buf2[0]=ds.readUTF();
			int pheight = ds.readInt();
            int h,m;
        	h = pheight/3600;
        	m = pheight%3600/60;
        	StringBuffer sbuf = new StringBuffer();
        	if(h<10) {
        		sbuf.append("0"+h+":");
        	}else {
        		sbuf.append(h+":");
        	}
        	if(m<10) {
        		sbuf.append("0"+m);
        	}else {
        		sbuf.append(m);
        	}
			buf2[1]=sbuf.toString();
			bp.moneyTypes=new byte[1];
			bp.moneyTypes[0]=ds.readByte();
			int scale = 1;
			if(bp.moneyTypes[0]==0) scale = 100;
			// Same scaling as the list: type 0 amounts are divided by 10000.
			long l = ds.readLong()/scale/scale;
			buf2[2]=""+l;
			buf[1] = buf2;
			String mtt = ds.readUTF();
			// The notice is wrapped to the panel width minus smallPad; each line becomes one entry
			// of buf[2].
			int width = bp.width-UiPainter.smallPad;
			String[] chs = GameUtils.wrapTextByBacktick(mtt,GameCanvas.font, width);
			buf[2]=chs;
			
			bp.setRows(buf);
			UiResources.getInstance().addWidget(bp);
			// The list is hidden while the detail shows; the 802 close key makes it visible again.
			BaseScreen bs = UiResources.getInstance().findWidgetById(801); 
			bs.setVisible(false);
			ds.close();
            GameManager.getInstance().connection.release();
		} catch (Exception e) {
			GameManager.getInstance().connection.release();
			GameUtils.logException(e);
		}
	}
	
	/**
	 * 载入我的发布 
	 */
	public static final void loadMine( DataInputStream ds)
	{
		// Same flow as loadWanted, but the reply carries no sort code, ids or times.
		try {
			BountyPage bp;
			boolean b_Inited=false;
			bp = (BountyPage) UiResources.getInstance().findWidgetById(803);
			if(bp==null) {
				b_Inited = true;
				bp = (BountyPage) ItemFactory.create(803);
			}
			bp.loading=true;
			byte ok = ds.readByte();
			if(ok==1) {
				GameManager.getInstance().connection.release();
				bp.loading=false;
				return;
			}
			//读取总页数
			short num = ds.readShort();
			if(num==0) {
				GameManager.getInstance().showDialog(1, "你没有发布任何消息！");
				GameManager.getInstance().connection.release();
				bp.loading=false;
                return;
			}
			
           	bp.maxPage = num;
           	//读取当前页数
           	bp.curPage = ds.readShort();
           	//读取每页通缉令数
           	short rowNum = ds.readShort();
           	if(rowNum<1) {
           		GameManager.getInstance().connection.release();
           		bp.loading=false;
           		return;
           	}
           	
           	if(!b_Inited) {
           		bp.moneyTypes = null;
               	bp.name_ow = null;
               	bp.nameOffsets = null;
           	}
           	bp.moneyTypes = new byte[rowNum];
           	bp.name_ow = new boolean[rowNum];
           	bp.nameOffsets = new int[rowNum];
           	String[][] buf = new String[rowNum][3];
           	for(int i=0;i<rowNum;i++) {
           		// Each row is read as name, money type, amount and remaining seconds.
           		buf[i][0]=ds.readUTF();
           		if(GameCanvas.font.stringWidth(buf[i][0])>bp.labelWidths[0]-6) {
            		bp.name_ow[i]=true;
            	}else {
            		bp.name_ow[i]=false;
            	}
            	bp.moneyTypes[i]=ds.readByte();
            	int sacle = 1;
            	if(bp.moneyTypes[i]==0) sacle = 100;
        		// Type 0 amounts are divided by 10000, other types kept whole.
        		long gold = ds.readLong()/sacle/sacle;
        		buf[i][1]=""+gold;
            	int ptime = ds.readInt();
            	int h,m;
            	h = ptime/3600;
            	m = ptime%3600/60;
            	StringBuffer sbuf = new StringBuffer();
            	if(h<10) {
            		sbuf.append("0"+h+":");
            	}else {
            		sbuf.append(h+":");
            	}
            	if(m<10) {
            		sbuf.append("0"+m);
            	}else {
            		sbuf.append(m);
            	} 
            	buf[i][2]=sbuf.toString();
            }
           	// Same selection rule as loadWanted, based on the page move.
           	if(bp.lastPage!=bp.curPage) {
           		//从最后一页翻到第一页
           		if(bp.curPage==0 && bp.lastPage==bp.maxPage-1) {
           			bp.selected=0;
           		}
           		//向前翻页
           		else if(bp.lastPage>bp.curPage) {
           			bp.selected=buf.length-1;
           		}else {
           			bp.selected=0;
           		}
           	}
           	bp.setRows(buf);
            if(b_Inited) {
            	UiResources.getInstance().addWidget(bp);
            }
            // The list is hidden behind this page; the 803 close key shows it again.
            BaseScreen bs = UiResources.getInstance().findWidgetById(801); 
            bs.setVisible(false);
            GameManager.getInstance().connection.release();
            bp.loading=false;
		} catch (Exception e) {
			GameManager.getInstance().connection.release();
			GameUtils.logException(e);
		}
	}

	@Override
	protected final void releaseListeners() {	
		// Drops every layout and row array held by the page.
		labels = null;
		labelWidths = null;
		labelX = null;
		labelY = null;
		
		moneyTypes = null;
		times = null;
		ids = null;
		rows = null;
		name_ow = null;
		nameOffsets = null;
	}
	
	/**
	 * Returns the selected row's id, or -1 when there are no ids or the selection lies outside
	 * them.
	 */
	long selectedId() {
		long id = -1;
		if (ids != null) {
			if (selected < 0 || selected > ids.length - 1) {
				return -1;
			}
			return ids[selected];
		}
		return id;
	}

	/**
	 * Returns the selected row's time, or -1 under the same conditions.
	 */
	long selectedTime() {
		long id = -1;
		if (times != null) {
			if (selected < 0 || selected > times.length - 1) {
				return -1;
			}
			return times[selected];
		}
		return id;
	}

	String selectedName() {
		String name = null;
		if (selected >= 0 && selected <= times.length - 1) {
			name = rows[selected][0];
		}
		return name;
	}
	
	/**
	 * 排序
	 * @param g 菜单选中的排序操作
	 */
	void applyOffset(int g)
	{
		// g-4 picks the sort: g 5 gives 1 (reward), g 6 gives 2 (time). From the default order,
		// 2*order-1 maps these to codes 1 and 3.
		byte order = (byte)(g-4);
		switch(sortOrder)
		{
			case 0://默认排序
				order=(byte)((order<<1)-1);
				break;
			case 1://酬金排序
			case 2:
				// Picking the active reward sort again flips between its codes: with sortOrder 1,
				// g 5 sends 2; with sortOrder 2 it sends 1. g 6 sends 3.
				if(order==1) {
					order = (sortOrder == 1) ? (byte)2 : (byte)1;
				}else {
					order=(byte)((order<<1)-1);
				}
				break;
			case 3://时间排序
			case 4:
				// Likewise with sortOrder 3, g 6 sends 4 and with sortOrder 4 it sends 3; g 5
				// sends 1.
				if(order==2) {
					order = (sortOrder == 3) ? (byte)4 : (byte)3;
				}else {
					order=(byte)((order<<1)-1);
				}
				break;
		}
		// A new order always starts again at page 0; curPage and sortOrder are updated by the
		// reply.
		GameManager.getInstance().connection.sendCmd40013(order,(short)0,(short)MAX_ROW_NUM);
	}
		
}
