package unnamed;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * 宝石合成 (widget 314): the gems in the bag (type 3, subType 3) in one item grid. Confirm on a
 * gem asks for the count to combine (the bag's combine form, request 6011); back closes.
 */
public final class GemCombinePanel extends BaseScreen implements SelectionSource {
	private final ItemTabBar list;
	/**
	 * The bag's gems; null when it holds none.
	 */
	private Item2[] gems;

	public GemCombinePanel(int id) {
		super(id);
		setBounds(12, 12, 216, 285);
		gems = loadGems();
		list = new ItemTabBar(this);
		list.setMode(1);
	}

	private static Item2[] loadGems() {
		Item2[] all = GameManager.getInstance().world.bagItems;
		ObjectList found = new ObjectList();
		for (int i = 0; i < all.length; i++) {
			if (all[i] != null && all[i].type == 3 && all[i].subType == 3) {
				found.add(all[i]);
			}
		}
		if (found.size() == 0) {
			return null;
		}
		Item2[] out = new Item2[found.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = (Item2) found.get(i);
		}
		return out;
	}

	/**
	 * The bag changed (e.g. after a combine): take the gems again.
	 */
	public final void onPause() {
		gems = loadGems();
		list.reloadItems();
	}

	public final void onEnter() {
		setSelection(0);
	}

	protected final void onSelectionChanged() {
		list.refresh();
	}

	public final Object[] getOptions() {
		return gems;
	}

	// The grid is the only group: no neighbour above or below it.
	public final int getChoice() {
		return -2;
	}

	public final int getCount() {
		return -2;
	}

	public final int getValue(int index) {
		return 0;
	}

	public final int getCost() {
		return selectedIndex;
	}

	public final int getLevel() {
		return selectedY;
	}

	protected final int computeY(int x, int index) {
		return index;
	}

	protected final void handleInput() {
		int next = list.navigate(2);
		switch (next) {
			case -2:
				return;
			case -1:
				if (GameCanvas.isKeyPressed(8192) || GameCanvas.isKeyPressed(131072)) {
					Item2 gem = (Item2) list.getCurrentItem();
					if (gem != null) {
						ItemBagScreen.showMergeForm(null, gem);
					}
				} else if (GameCanvas.isKeyPressed(262144)) {
					close();
				}
				return;
			default:
				setSelection(next);
		}
	}

	protected final void paintContent(Graphics g) {
		UiPainter.drawTitledPanel(g, x, y, width, height, "\u5b9d\u77f3\u5408\u6210");
		list.rowCount = 9;
		list.layout(y + UiPainter.headerHeight - 25);
		list.paintBar(g);
		list.drawCursor(g);
		list.drawScroll(g);
		list.drawSelected(g);
	}
}
