package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tabbed item grid shared by the bag, shop, trade, enhance, auction and mail screens: a row of
 * five kind tabs (全部, 装备, 消耗, 材料, 其他) over a scrolling grid of the owner's items
 * (SelectionSource.getOptions), with cursor, scroll bar and the name box of the item under the
 * cursor. The owner's selection index drives it through GridMenu.refresh.
 */
public final class ItemTabBar extends GridMenu {
	/**
	 * 0 shows the tabs; 1 is a single list (the owner already picked its items), no kind filter.
	 */
	private int mode;
	/**
	 * Bag index of the item picked for a two-step action (move, inlay, focusItem); -1 for none.
	 */
	private int markedIndex = -1;
	private final BaseScreen owner;
	private int top;

	public ItemTabBar(SelectionSource owner) {
		super(owner);
		this.owner = (BaseScreen) owner;
		this.itemCount = 5;
		this.cellWidth = 37;
		this.cellGap = 3;
		this.icons = new Image[] {
			UiResources.allTagImage, UiResources.equipTagImage, UiResources.consumeTagImage,
			UiResources.materialTagImage, UiResources.otherTagImage
		};
		// Opens on the 全部 tab, so the grid holds the owner's items from the start.
		setSelected(0);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		this.selected = -1;
		setSelected(0);
	}

	// The tab column is the kind index itself.
	protected final int idOf(int selected) {
		return selected;
	}

	protected final int slotToIndex(int listIndex) {
		return listIndex;
	}

	// Right steps along the row (wrapping), down moves a row and scrolls at the last visible one.
	protected final int upIndex() {
		return retreat();
	}

	protected final int downIndex() {
		return advance();
	}

	/**
	 * Tab 0 (and mode 1) keeps the owner's array as it is, so a grid index is a bag index; the
	 * other tabs keep only the items of their kind: 装备 type 1, 消耗 type 2, 材料 type 3, 其他 the
	 * rest.
	 */
	public Object[] loadItems(Object model) {
		Object[] all = (Object[]) model;
		if (all == null || this.mode != 0 || this.selected <= 0) {
			return all;
		}
		ObjectList kept = new ObjectList();
		for (int i = 0; i < all.length; i++) {
			Item2 item = (Item2) all[i];
			if (item != null && kindTab(item.type) == this.selected) {
				kept.add(item);
			}
		}
		Object[] out = new Object[kept.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = kept.get(i);
		}
		return out;
	}

	private static int kindTab(byte type) {
		switch (type) {
			case 1:
			case 2:
			case 3:
				return type;
			default:
				return 4;
		}
	}

	/**
	 * Marks the item at a bag index for a two-step action; getCursorIndex returns it.
	 */
	public final void selectItem(int index) {
		this.markedIndex = index;
	}

	/**
	 * 1 highlights the marked cell, 0 drops the highlight.
	 */
	public final void setActive(int on) {
		if (on != 0) {
			setFocus(this.markedIndex);
		} else {
			clearFocus();
		}
	}

	public final int getCursorIndex() {
		return this.markedIndex;
	}

	/**
	 * Bag index of the cell under the cursor: the grid index on an unfiltered list, else the
	 * position of the item there; -1 for none.
	 */
	public final int getTargetIndex() {
		if (this.mode != 0 || this.selected <= 0) {
			return getItemIndex();
		}
		Item2 item = (Item2) getCurrentItem();
		return item == null ? -1 : item.id;
	}

	/**
	 * Selection index of the first cell of the last visible row.
	 */
	public final int getBottomIndex() {
		return this.pageStart + (this.rowCount - 1) * colCount;
	}

	/**
	 * Frame behind the grid and its scroll bar, at the top last given to setTop.
	 */
	public final void paintBackground(Graphics g) {
		int gridX = this.owner.x + ((this.owner.width - (this.itemCount * (this.cellWidth + this.cellGap) - this.cellGap)) >> 1) + 4;
		int gridY = this.top + 25;
		int gridW = colCount * (UiPainter.frameWidth + 2) - 2;
		int gridH = this.rowCount * (UiPainter.frameHeight + 2) - 2;
		UiPainter.drawRingFrame(g, gridX - 3, gridY - 3, gridW + 14, gridH + 6);
	}

	/**
	 * Lays the grid out at y and keeps y for paintBackground.
	 */
	public final void setTop(int y) {
		this.top = y;
		layout(y);
	}

	/**
	 * The item cells (GridMenu.drawItems).
	 */
	public final void paintBar(Graphics g) {
		drawItems(g);
	}
}
