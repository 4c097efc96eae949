/*
 * Lays out and draws a row of tab icons above a grid of rowCount by colCount item cells, with a
 * cursor and a scroll bar. All positions come from a SelectionSource provider. refresh sorts the
 * provider's pointer into one of four regions and then updates the cursor, the selected tab or the
 * scroll percentage. layout must run with a y before drawing so pixel positions exist. Selecting a
 * tab reloads items through loadItems and resets scrolling. Subclasses supply tab ids, slot
 * mapping and vertical moves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;

public abstract class GridMenu
{
	private static int defaultRows = 4;
	protected static int colCount = 9;
	//分页设置
	protected static final int pageSize = defaultRows * colCount;
	
	//控件尺寸
	private int baseW = UiPainter.frameWidth;
	private int baseH = UiPainter.frameHeight;
	//控件的间距
	private int pitchX = baseW + 2;
	private int pitchY = baseH + 2;
	
	//当前鼠标区域数据
	private int areaStart;
	/**
	 * Provider positions from areaStart up to pageStart are tabs; positions from pageStart onward
	 * are grid cells.
	 */
	protected int pageStart;
	/**
	 * Starts at -1, so the first setSelected call with any tab index goes ahead.
	 */
	protected int selected = -1;
	
	protected int itemCount;
	/**
	 * The number of items scrolled past. The shown code only changes it by plus or minus colCount
	 * or resets it to 0.
	 */
	protected int scrollOffset;
	
	//控件组数据
	private Object[] items;
	private SelectionSource provider;
	
	public int rowCount = GridMenu.defaultRows;
	
	//图标组数据
	protected Image[] icons;
	
	//ui数据
	//面板的坐标
	private int originX;
	private int originY = -1;
	protected int cellWidth;
	protected int cellGap;
	
	
	private int cellX0;
	private int cellY0;
	//滚动条坐标
	private int bgX;
	private int bgY;
	private int bgWidth;
	private int scrollPercent;
	
	//光标的坐标
	protected int cursorX = -1;
	protected int cursorY = -1;
	/**
	 * cursorFrame and cursorId are passed as the width and height of the selection box; -1 in any
	 * cursor field hides it.
	 */
	private int cursorFrame = -1;
	private int cursorId = -1;
	
	private int bottomY;
	
	
	
	//鼠标当前的坐标，所在区域
	private int pointerPos = -1;
	private int cursorIndex = -1;
	//-1错误，第一个区域，第二行（索引），第三区域
	private byte regionState = -1;
	
	//状态信息
	private int selectedId = -1;
	/**
	 * A page-local cell index. drawItems highlights it only while the selected tab is 0.
	 */
	private int focusIndex = -1;
	
	public GridMenu(SelectionSource parent)
	{
		this.provider = parent;
	}
	
	//通知所有可选择的界面
	public static void updateAll()
	{
		 // Calls onPause on every open widget that is also a SelectionSource.
		 BaseScreen screen = null;
		 //遍历到当前的界面
		 int size = UiResources.getInstance().widgets.size();
		 for (int i = 0; i < size; i++)
		{
			if ((screen = (BaseScreen)UiResources.getInstance().widgets.elementAt(i)) != null
					&& screen instanceof SelectionSource)
			{
				screen.onPause();
			}
		}	
	}
	
	//刷新ui
	public final void refresh()
	{
		//设置区域数据
		this.areaStart = provider.getValue(1);
		this.pageStart =  provider.getValue(2);
		this.pointerPos = provider.getCost();
		// Region example with areaStart 2, pageStart 5 and rowCount 4: pointer 0 to 1 gives region
		// 1, 2 to 4 gives region 2, 5 to 40 gives region 3, and 41 or more gives region 4.
		this.cursorIndex = provider.getLevel();
		
		//设置当前区域的数据
		if (this.pointerPos < this.areaStart)
			this.regionState = 1;
		else if (this.pointerPos < this.pageStart)
			this.regionState = 2;
		else if (this.pointerPos < this.pageStart + this.rowCount * GridMenu.colCount)
			//局部坐标：第几列，第几行
			this.regionState = 3;
		else
			this.regionState = 4;
		
		//更新光标
		this.updateCursor();
		
		// setSelected here and select below resolve the same slot. The second call then finds
		// selected unchanged and returns early.
		if (this.regionState == 2)
			this.setSelected(this.slotToIndex(cursorIndex));
		
		//当前在第三区域的时候，更新滚动条
		if (this.regionState == 3)
			this.updatePercent();
		
		//选中该项
		if (this.regionState == 2)
			this.select(this.cursorIndex);
	}
	
	//根据当前的索引，刷新滚动条
	private void updatePercent()
	{
		// With colCount 9, totalRows is (108 + 8) / 9 = 12. Row 0 gives 0, row 11 gives 100, and
		// row 5 gives 100 * 6 / 12 = 50. An index of -1 divides to row 0.
		int index, totalRows;
		int currentRow = (index = this.getItemIndex()) / GridMenu.colCount;
		int maxCount = (108 + GridMenu.colCount - 1);
		totalRows = maxCount / GridMenu.colCount;
		
		if (currentRow == 0)
		{
			this.scrollPercent = 0;
			return;
		}
		else if (currentRow == totalRows - 1)
		{
			this.scrollPercent = 100;
			return;
		}
		
		this.scrollPercent = 100 * (currentRow + 1) / totalRows;
	}

	//根据当前的区域，刷新光标区域
	private void updateCursor()
	{
		switch(this.regionState)
		{
			case 1:
			{
				this.cursorX = -1;
				this.cursorY = -1;
				this.cursorFrame = -1;
				this.cursorId = -1;
				
				break;
			}
			case 2:
			{
				// The tab cursor steps one tab pitch per index; its height 22 matches the icon
				// boxes drawIcons paints.
				this.cursorX = this.originX + this.cursorIndex * (this.cellWidth + this.cellGap);
				this.cursorY = this.originY;
				this.cursorFrame = this.cellWidth;
				this.cursorId =  22;
				break;
			}
			case 3:
			{
				// cursorIndex is a page-local cell, e.g. cell 11 is column 2 and row 1.
				this.cursorX = this.cellX0 + this.cursorIndex % colCount * this.pitchX;
				this.cursorY = this.cellY0 + this.cursorIndex / colCount * this.pitchY;
				this.cursorFrame = this.baseW;
				this.cursorId = this.baseH;
				break;
			}
			// Region 4, and the initial -1, hide the cursor in the same way region 1 does.
			default:
			{
				this.cursorX = -1;
				this.cursorY = -1;
				this.cursorFrame = -1;
				this.cursorId = -1;
				break;
			}
		}
	}
	
	
	//刷新tab的坐标
	public final void layout(int y)
	{
		//tab和控件的坐标
		int tabX = (((BaseScreen)this.provider).width - (this.itemCount * (this.cellWidth + this.cellGap) - this.cellGap)) >> 1, tabY = y;
		// Recomputes only when y changes. originY starts at -1, so the first call always
		// computes every position.
		if (this.originY != tabY)
		{
			// tabX centres the tab row, e.g. width 176 with 4 tabs of 30 and gap 4: (176 - 132) >>
			// 1 = 22.
			this.originX = ((BaseScreen)this.provider).x + tabX;
			this.originY = tabY;
			
			//计算面板和控件坐标
			this.cellX0 = this.originX + 4;
			// The grid starts 4 px right of and 25 px below the tab row.
			this.cellY0 = this.originY + 25;
			
			//计算滚动条尺寸
			this.bgX = this.cellX0 + (colCount * (this.baseW + 2) - 2);
			this.bgY = this.cellY0;
			// The scroll bar sits just right of the last column. bgWidth holds the grid's height,
			// rowCount * baseH plus 2 px per inner gap, e.g. 4 rows gives 4 * baseH + 6.
			this.bgWidth = this.rowCount * this.baseH + ((this.rowCount - 1) << 1);
			
			//更新光标
			this.updateCursor();
			
			//底部的位置
			this.bottomY = 25 + this.bgWidth;
		}
	}
	
	//设置聚焦的项
	public final void setFocus(int state)
	{
		this.focusIndex = state;
	}
	//清除聚焦的项
	public final void clearFocus()
	{
		this.focusIndex = -1;
	}
	public final int getFocus()
	{
		return this.focusIndex;
	}
	
	//画图标
	public final void drawIcons(Graphics g)
	{
		// An icon is highlighted when the pointer is over it in the tab row, or when its index
		// equals the id of the selected tab.
		int x = this.originX, y = this.originY, selectId = this.idOf(this.selected), imageIndex;
		boolean mouseState = this.regionState == 2;
		for (imageIndex = 0; imageIndex < this.itemCount; imageIndex++)
		{
			UiPainter.drawImageBoxDefault(g, x, y, this.cellWidth, 22, this.icons[imageIndex], (mouseState && imageIndex == this.cursorIndex) || imageIndex == selectId);
			x += (this.cellWidth + this.cellGap);
		}
	}
	
	protected final void drawItems(Graphics g)
	{
		int cx = this.cellX0, cy = this.cellY0;
		int i = 0, y = 0;
		// The last drawItemFrame flag is true only for cells whose absolute index is below
		// levelCap, e.g. levelCap 50 with scrollOffset 18 marks page cells 0 to 31.
		int maxPrice = PlayerRole.levelCap - this.scrollOffset, index;
		
		boolean collapsed = this.selected == 0;
		for (y = 0, index = 0; y < this.rowCount; y++)
		{
			cx = this.cellX0;
			for (i = 0; i < this.colCount; i++, index++)
			{
				// A missing list, or an index outside it, draws an empty cell.
				Item2 item = this.items == null ? null : ((index + this.scrollOffset) < 0 || 
						(index + this.scrollOffset >= this.items.length)) ? null : (Item2)this.items[index + this.scrollOffset];
				
				//绘制物品数据
				UiPainter.drawItemFrame(g, cx, cy, item, collapsed && index == this.focusIndex, false, index < maxPrice);
				cx += this.pitchX;
			}
			cy += this.pitchY;
		}
	}
	
	//绘制光标
	public final void drawCursor(Graphics g)
	{
		//更新光标
		if (this.cursorX == -1 || this.cursorY == -1 || this.cursorFrame == -1 || this.cursorId == -1)
			return;
		
		// Returns without drawing when the cursor is hidden.
		UiPainter.drawSelectionFrame(g, this.cursorX, this.cursorY, this.cursorFrame, this.cursorId);
	}
	
	//绘制滚动条
	public final void drawScroll(Graphics g)
	{
		UiPainter.drawScrollBar(g, this.bgX, this.bgY, this.bgWidth, this.scrollPercent);
	}
	
	//绘制描述
	public final void drawSelected(Graphics g)
	{
		//更新光标
		if (this.cursorX == -1 || this.cursorY == -1 || this.cursorFrame == -1 || this.cursorId == -1)
			return;
		
		//画信息
		UiPainter.drawListItem(g, this.cursorX, this.cursorY, ((BaseScreen)provider).width, this.getCurrentItem());
	}
	
	
	/**
	 * keyMask 1 moves across the tab row and keyMask 2 moves within the grid; any other mask
	 * returns 0. The result is a provider position, or -1 if no handled key is pressed.
	 */
	public final int navigate(int keyMask)
	{
		int targetIndex = -1;
		
		switch(keyMask)
		{
			//光标切换
			case 1:
			{
				if (GameCanvas.isKeyPressed(1))
					targetIndex = this.getLastIndex();
				else if (GameCanvas.isKeyPressed(4))
					targetIndex = this.getFirstPage();
				else if (GameCanvas.isKeyPressed(8))
				{
					// Moving back from the first tab wraps to the last one, e.g. itemCount 4 with
					// areaStart 2 gives 5.
					if ((targetIndex = this.getCursorRow()) == 0)
						targetIndex = areaStart + this.itemCount - 1;
					//向前进一个
					else
						targetIndex = (targetIndex - 1) + this.areaStart;
				}
				else if (GameCanvas.isKeyPressed(2))
				{
					// Moving on from the last tab wraps to the first one, at areaStart.
					if ((targetIndex = this.getCursorRow()) == this.itemCount - 1)
						targetIndex = areaStart;
					//向后进一个
					else
						targetIndex = (targetIndex + 1) + this.areaStart;
				}
				break;
			}
			case 2:
			{
				if (GameCanvas.isKeyPressed(1))
				{
					// On the first visible row, the move goes to getLastIndex when the grid is
					// unscrolled. Otherwise the grid scrolls back one row and the cursor keeps the
					// same page cell.
					int index = this.getCursorRow();
					//当前在第一排，得进行翻页操作
					if (index < GridMenu.colCount)
					{
						//页面的起始索引
						if (this.scrollOffset <= 0)
							targetIndex = this.getLastIndex();
						else
						{
							//翻页
							this.setOffset(this.scrollOffset - GridMenu.colCount);
							
							//滚动条被重置了，限制
							targetIndex = index + this.pageStart;
						}
					}
					else
					{
						//向上移动一格
						targetIndex = (index - GridMenu.colCount) + this.pageStart;
					}
				}
				else if (GameCanvas.isKeyPressed(4))
					targetIndex = downIndex();
				else if (GameCanvas.isKeyPressed(8))
				{
					targetIndex = this.getCursorRow();
					// Moves one cell left and wraps within the row, e.g. cell 9 becomes 17 and
					// cell 10 becomes 9.
					targetIndex = targetIndex % GridMenu.colCount == 0 ? targetIndex + (GridMenu.colCount - 1) : targetIndex - 1;
					targetIndex = targetIndex + this.pageStart;
				}
				else if (GameCanvas.isKeyPressed(2))
					targetIndex = upIndex();
				break;
			}
			default:
				targetIndex = 0;
				break;
		}
		
		return targetIndex;
	}
	
	//获取上一个节点
	protected abstract int upIndex();
	//获取下一个节点
	protected abstract int downIndex();
	
	/**
	 * A negative offset throws IllegalArgumentException. updatePercent reads the new offset
	 * through getItemIndex.
	 */
	private void setOffset(int index)
	{
		//偏移不能为负
		if (index < 0)
			 throw new IllegalArgumentException("错误");
		else
			this.scrollOffset = index;
		
		//更新滚动条
		this.updatePercent();
	}
	
	/**
	 * Moves one row down. If that row's absolute index would reach levelCap, it returns
	 * getFirstPage instead. On the last visible row it scrolls by one row and keeps the cell, e.g.
	 * rowCount 4, cell 30, offset 0 and levelCap 100 make the offset 9 and return 30 + pageStart.
	 */
	protected final int advance()
	{
		int targetIndex = getCursorRow();
		
		//已到末尾，直接返回
		if ((this.scrollOffset + targetIndex + GridMenu.colCount) >= PlayerRole.levelCap)
			return this.getFirstPage();
		//当前在最后一排
		else if (targetIndex >= this.rowCount * GridMenu.colCount - GridMenu.colCount)
		{
			//向下移动一格
			this.setOffset(this.scrollOffset + GridMenu.colCount);
		}
		else
			targetIndex += GridMenu.colCount;
		
		//映射到全局
		targetIndex = targetIndex + this.pageStart;
		
		return targetIndex;
	}
	
	/**
	 * Moves one cell right and wraps within the row, e.g. cell 8 becomes 0 and cell 3 becomes 4.
	 */
	protected final int retreat()
	{
		int targetIndex = this.getCursorRow();
		//向前移动一格
		targetIndex = targetIndex % GridMenu.colCount == GridMenu.colCount - 1 ? targetIndex - (GridMenu.colCount - 1) : targetIndex + 1;
		//映射到全局
		targetIndex = targetIndex + this.pageStart;
		
		return targetIndex;
	}
	
	//通过索引获取该物品表的物品id
	protected abstract int idOf(int selected);
	//这里通过listIndex 获取到物品组的索引
	protected abstract int slotToIndex(int listIndex);
	
	public final void select(int index)
	{
		this.setSelected(this.slotToIndex(index));
	}
	
	//选择一组内容
	public final void setSelected(int index)
	{
		if (this.selected == index)
			return;
		
		this.selected = index;
		
		//获取到当前的物品表下的对应id
		this.selectedId = idOf(this.selected);
		
		//重新加载菜单项
		this.reloadItems();
		
		//重置菜单项的滚动条
		setOffset(0);
	}
	
	/**
	 * By default returns the list just fetched from the provider, ignoring the argument;
	 * subclasses may override this to change the list.
	 */
	public Object[] loadItems(Object model)
	{
		return this.items;
	}
	
	public final Object getCurrentItem()
	{
		if (items == null)
			return null;
		
		int index = this.getItemIndex();
		if (index < 0 || index >= items.length)
			return null;
		
		return items[index];
	}
	
	/**
	 * Turns the pointer into an absolute item index, e.g. pageStart 5, pointer 12 and offset 18
	 * give 25. It returns -1 before the grid or past the visible page.
	 */
	public final int getItemIndex()
	{
		int index = -1;
		//当前列表的起始索引小于少前的坐标
		if ((index = this.provider.getCost()) < this.pageStart)
			return -1;
		
		//获取到当前的索引
		index -= this.pageStart;
		//超出范围
		if (index >= this.rowCount * GridMenu.colCount)
			return -1;
		
		//获取当前的索引数
		index += this.scrollOffset;
		
		return index;
	}
	
	public final int getSelectedId()
	{
		// Before any tab is selected, selectedId is -1, so this returns areaStart - 1.
		return this.areaStart + this.selectedId;
	}
	
	//--------------帮助方法-----------
	private int getFirstPage()
	{
		return this.provider.getCount();
	}
	
	private int getCursorRow()
	{
		return this.provider.getLevel();
	}
	
	private int getLastIndex()
	{
		return this.provider.getChoice();
	}
	
	public final void reloadItems()
	{
		//加载指定的物品
		this.items = this.provider.getOptions();
		this.items = this.loadItems(this.items);
	}
	
	/**
	 * This is the grid bottom measured from originY (25 plus the grid height). It is set only by
	 * layout and is 0 before layout runs.
	 */
	public final int getBottomY()
	{
		return this.bottomY;
	}
}
