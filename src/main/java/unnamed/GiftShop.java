/*
 * Shop screen that reads a tabbed item catalogue from a data stream, builds one widget from it and
 * lets the player browse and act on the items. `loadData` fills parallel `[tab][item]` arrays and
 * works out the layout, so it must run before the screen is shown or painted. In state 1,
 * `handleInput` moves a selection through pages of `pageSize` rows and across tabs, and
 * `paintPanel` draws the tab strip, the visible rows, a highlight and the selected item's
 * description. State 2 draws a gift sub-dialog over the same panel for choosing a recipient.
 * Static helpers let other classes read the selection and catalogue or set the recipient.
 */
package unnamed;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class GiftShop extends BaseScreen {
	private String title;
	private String[] tabNames;
	/**
	 * Along with `icons`, `itemNames`, `itemTypes`, `itemFlags`, `goldValues`, `gemValues` and
	 * `contents`, this is indexed `[tab][item]`, and all of them share lengths set in `loadData`;
	 * `notes[tab].length` is the item count used for paging.
	 */
	private String[][] notes;
	private short[][] icons;
	private String[][] itemNames;
	private byte[][] itemTypes;
	private byte[][] itemFlags;
	private long[][] goldValues;
	private long[][] gemValues;
	/**
	 * Each entry is either a `MarkupText` or a `String[]` of pre-wrapped lines, and `paintPanel`
	 * branches on which one it finds.
	 */
	private Object[][] contents;
	private int rowHeight;
	/**
	 * Index of the leftmost visible tab, kept by `selectTab` so that `selectedTab` lies within
	 * `visibleTabs` of it.
	 */
	private int tabScroll;
	private int selectedTab;
	private int page;
	private int pageSize;
	private int visibleTabs;
	private int panelTop;
	private int arrowLeftX;
	private int listX;
	private int arrowRightX;
	private int innerPad;
	private int detailY;
	private int bottomY;
	private int bottomHeight;
	private int detailHeight;
	private int tabWidth;
	private int tabStride;
	/**
	 * Pixel offset of the description text, advanced by one on each paint while the text is taller
	 * than its box.
	 */
	private int textScroll;
	private int marginX;
	private int marginY;
	private int panelWidth;
	private int panelHeight;
	private String giftTarget;
	/**
	 * Passed to the gift dialog and set to -1 here; nothing in this class assigns it again.
	 */
	private long selectedId;
	private boolean nameInputActive;
	
	public GiftShop(final int giftShopId) {
		super(giftShopId);
		this.rowHeight = GameCanvas.fontHeight << 1;
		this.visibleTabs = 3;
		this.tabWidth = (GameCanvas.charWidth << 1) + 4;
		this.tabStride = this.tabWidth + 3;
		this.marginX = 20;
		this.marginY = 70;
		// Gift sub-dialog size, e.g. 216 - 40 = 176 wide and 285 - 140 = 145 high.
		this.panelWidth = 216 - (this.marginX << 1);
		this.panelHeight = 285 - (this.marginY << 1);
		this.giftTarget = "";
		this.selectedId = -1L;
		this.nameInputActive = true;
		this.setBounds(12, 12, 216, 285);
		this.state = 1;
		this.selectedIndex = 0;
	}

	/**
	 * Only record type 20000 is handled, and nothing happens if widget 509 already exists. The
	 * widget is created before reading and added only after every item and the layout are done, so
	 * a failed read leaves nothing registered.
	 */
	public static void loadData(final int n, final DataInputStream dataInputStream) {
		switch (n) {
			case 20000: {
				if (UiResources.getInstance().findWidgetById(509) != null) {
					return;
				}
				final GiftShop giftShop = (GiftShop)ItemFactory.create(509);
				try {
					final byte byte1 = dataInputStream.readByte();
					final String utf = dataInputStream.readUTF();
					// Any status other than 1 ends the load, showing the message only if it is
					// non-empty.
					if (byte1 != 1) {
						if (!utf.equals("")) {
							GameManager.getInstance().showDialog(1, utf);
						}
						return;
					}
					else {
						final int int1;
						if ((int1 = dataInputStream.readInt()) <= 0) {
							// `IllegalArgumentException` is not caught by the `IOException`
							// handler below, so a tab count of zero or less propagates to the
							// caller.
							throw new IllegalArgumentException("标签数目小于0 " + int1);
						}
						giftShop.tabNames = new String[int1];
						giftShop.icons = new short[int1][];
						giftShop.itemNames = new String[int1][];
						giftShop.itemTypes = new byte[int1][];
						giftShop.itemFlags = new byte[int1][];
						giftShop.notes = new String[int1][];
						giftShop.gemValues = new long[int1][];
						giftShop.goldValues = new long[int1][];
						giftShop.contents = new Object[int1][];
						for (int i = 0; i < int1; ++i) {
							giftShop.tabNames[i] = dataInputStream.readUTF();
							int int2;
							giftShop.itemNames[i] = new String[int2 = dataInputStream.readInt()];
							giftShop.icons[i] = new short[int2];
							giftShop.notes[i] = new String[int2];
							giftShop.itemTypes[i] = new byte[int2];
							giftShop.itemFlags[i] = new byte[int2];
							giftShop.gemValues[i] = new long[int2];
							giftShop.goldValues[i] = new long[int2];
							giftShop.contents[i] = new Object[int2];
							// Each item record is read in this order: short icon, UTF name, byte
							// type, byte flag, UTF note, long gem value, long gold value, UTF
							// content.
							for (int j = 0; j < int2; ++j) {
								giftShop.icons[i][j] = dataInputStream.readShort();
								giftShop.itemNames[i][j] = dataInputStream.readUTF();
								giftShop.itemTypes[i][j] = dataInputStream.readByte();
								giftShop.itemFlags[i][j] = dataInputStream.readByte();
								giftShop.notes[i][j] = dataInputStream.readUTF();
								giftShop.gemValues[i][j] = dataInputStream.readLong();
								giftShop.goldValues[i][j] = dataInputStream.readLong();
								final String utf2;
								if (MarkupText.hasMarkup(utf2 = dataInputStream.readUTF())) {
									final MarkupText create;
									(create = MarkupText.create(utf2, 6, 20)).setHeight(create.getContentHeight());
									giftShop.contents[i][j] = create;
								}
								else {
									giftShop.contents[i][j] = GameUtils.wrapTextDefaultFont(utf2, 188);
								}
							}
						}
					}
					// Number of tabs that fit into 200 pixels after subtracting the spark image
					// width rounded down to even. For example, a width of 11 and `tabWidth` 28
					// give (200 - 10 + 3) / 31 = 6. The next line clamps this to the tab count.
					giftShop.visibleTabs = (200 - (UiResources.sparkImage.getWidth() >> 1 << 1) + 3) / (giftShop.tabWidth + 3);
					giftShop.visibleTabs = ((giftShop.visibleTabs > giftShop.tabNames.length) ? giftShop.tabNames.length : giftShop.visibleTabs);
					// Shift binds after subtraction, so this centres the strip: 6 tabs at stride
					// 31 span 183 pixels, and (216 - 183) >> 1 = 16.
					giftShop.listX = 216 - (giftShop.visibleTabs * giftShop.tabStride - 3) >> 1;
					giftShop.arrowLeftX = giftShop.listX - UiResources.arrowImage.getWidth() - 2;
					// Mirrors the left arrow across the 216-pixel width so the two arrows sit
					// symmetrically.
					giftShop.arrowRightX = 216 - giftShop.arrowLeftX - UiResources.arrowImage.getWidth();
					giftShop.panelTop = UiPainter.headerHeight;
					giftShop.innerPad = 8;
					giftShop.detailY = giftShop.panelTop + UiPainter.bigPad + 3;
					giftShop.bottomHeight = GameCanvas.fontHeight * 3 + 6;
					// The list area is what remains of `listHeight` after the tab row and the
					// bottom description box, each with a 3-pixel gap. The detail box uses all of
					// it, while `pageSize` counts only the whole rows that fit after 6 more pixels
					// of padding.
					int listArea = UiPainter.listHeight - (UiPainter.bigPad + 3) - (giftShop.bottomHeight + 3);
					giftShop.detailHeight = listArea;
					listArea -= 6;
					giftShop.pageSize = listArea / giftShop.rowHeight;
					giftShop.bottomY = giftShop.detailY + giftShop.detailHeight + 3;
				}
				catch (IOException ex) {
					ex.printStackTrace();
					return;
				}
				UiResources.getInstance().addWidget(giftShop);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Applies only while the shop widget exists and is in state 2; otherwise the name is dropped.
	 */
	public static void setGiftTarget(final String giftTarget) {
		final GiftShop giftShop;
		if ((giftShop = (GiftShop)UiResources.getInstance().findWidgetById(509)) == null || giftShop.state != 2) {
			return;
		}
		giftShop.giftTarget = giftTarget;
	}
	
	@Override
	protected final void onSelectionChanged() {
		switch (this.state) {
			case 1: {
				this.textScroll = 0;
			}
		}
	}
	
	@Override
	protected final void onStateChanged() {
		switch (this.state) {
			case 1: {
				this.title = "商城";
				break;
			}
			case 2: {
				this.title = "赠送";
				break;
			}
		}
	}
	
	/**
	 * Absolute item index within the selected tab, e.g. page 2 with `pageSize` 4 and row 1 gives
	 * 9.
	 */
	private int currentIndex() {
		return this.page * this.pageSize + this.selectedIndex;
	}
	
	@Override
	protected final void handleInput() {
		switch (this.state) {
			case 1: {
				if (GameCanvas.isKeyPressed(1)) {
					if (this.selectedIndex != 0) {
						this.setSelection(this.selectedIndex - 1);
						break;
					}
					if (this.page != 0) {
						this.setPage(this.page - 1);
						break;
					}
				}
				else if (GameCanvas.isKeyPressed(4)) {
					final int n = this.selectedIndex;
					// Rows on the current page: on the last page it is the remainder, e.g. 10
					// items at 4 per page leaves 10 - 8 = 2, so downward movement stops at row 1.
					final int n2 = (this.page == this.pageCount() - 1) ? (this.notes[this.selectedTab].length - this.page * this.pageSize) : this.pageSize;
					if (n != n2 - 1) {
						this.setSelection(this.selectedIndex + 1);
						break;
					}
					if (this.page != this.pageCount() - 1) {
						this.setPage(this.page + 1);
						break;
					}
				}
				else if (GameCanvas.isKeyPressed(8)) {
					if (this.page != 0) {
						this.setPage(this.page - 1);
						break;
					}
				}
				else if (GameCanvas.isKeyPressed(2)) {
					if (this.page != this.pageCount() - 1) {
						this.setPage(this.page + 1);
						break;
					}
				}
				else if (GameCanvas.isKeyPressed(65536)) {
					this.selectTab(this.selectedTab - 1);
				}
				else if (GameCanvas.isKeyPressed(16384)) {
					this.selectTab(this.selectedTab + 1);
				}
				else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
					final SelectMenu selectMenu = (SelectMenu)UiResources.getInstance().createWidget(104);
					final String[] itemNames = new String[6];
					itemNames[0] = "购买";
					itemNames[1] = "查看";
					itemNames[2] = "充值";
					itemNames[3] = "记录";
					itemNames[4] = "赠送";
					itemNames[5] = "返回";
					selectMenu.setItems(itemNames);
					selectMenu.addListener(new SkillBarAction(this, selectMenu));
				}
				else if (GameCanvas.isKeyPressed(262144)) {
					this.close();
				}
				break;
			}
			case 2: {
				if (GameCanvas.isKeyPressed(131072)) {
					// Submits the gift using the item under the current tab and absolute index,
					// plus `selectedId` and the recipient typed so far.
					ItemPurchasePanel.openGiftDialog(this.itemNames[this.selectedTab][this.currentIndex()], this.notes[this.selectedTab][this.currentIndex()], this.gemValues[this.selectedTab][this.currentIndex()], this.goldValues[this.selectedTab][this.currentIndex()], this.selectedId, this.giftTarget);
					break;
				}
				if (GameCanvas.isKeyPressed(262144)) {
					this.setState(1);
					break;
				}
				// This key acts on whichever of the two gift-dialog fields is focused: the name
				// field opens a native form, and the other choice reopens `SocialPage`.
				if (GameCanvas.isKeyPressed(8192)) {
					if (this.nameInputActive) {
						final Form form = new Form("输入名称");
						// The text field starts with the current recipient and holds at most 6
						// characters; `TextInputListener` receives both commands and the field.
						final TextField textField = new TextField("名称", this.giftTarget, 6, 0);
						final StringItem stringItem = new StringItem("", "");
						final Command command = new Command("确定", 4, 1);
						final Command command2 = new Command("返回", 3, 1);
						form.append(textField);
						form.append(stringItem);
						((Displayable)form).addCommand(command);
						((Displayable)form).addCommand(command2);
						((Displayable)form).setCommandListener(new TextInputListener(this, command, textField, command2));
						Display.getDisplay(GameMIDlet.instance).setCurrent(form);
						break;
					}
					SocialPage.reopenPage(0);
					break;
				}
				else {
					if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(4)) {
						// The two vertical keys only toggle focus between the name box and the
						// friend button, since there are just two fields.
						this.nameInputActive = !this.nameInputActive;
						break;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Changing page always returns the selection to the first row and restarts the description
	 * scroll.
	 */
	private void setPage(final int page) {
		this.page = page;
		this.setSelection(0);
		this.textScroll = 0;
	}
	
	/**
	 * Stepping past either end wraps. Going to -1 selects the last tab with the window showing the
	 * final `visibleTabs` tabs, and going to the tab count selects tab 0. Otherwise the window
	 * slides just far enough, e.g. with 3 visible and `tabScroll` 0, moving to tab 3 sets
	 * `tabScroll` to 1. The page also resets to 0.
	 */
	private void selectTab(final int n) {
		if (n == -1) {
			this.selectedTab = this.tabNames.length - 1;
			this.tabScroll = this.tabNames.length - this.visibleTabs;
		}
		else if (n == this.tabNames.length) {
			this.selectedTab = 0;
			this.tabScroll = 0;
		}
		else {
			this.selectedTab = n;
			if (n < this.tabScroll) {
				this.tabScroll = n;
			}
			else if (n >= this.tabScroll + this.visibleTabs) {
				this.tabScroll = n - this.visibleTabs + 1;
			}
		}
		this.setSelection(0);
		this.textScroll = 0;
		this.page = 0;
	}
	
	private int pageCount() {
		if (this.notes == null) {
			return 0;
		}
		if (this.notes[this.selectedTab] == null) {
			return 0;
		}
		// Ceiling division, e.g. 10 items at 4 per page gives (10 + 3) / 4 = 3 pages. Before
		// `loadData` the null checks return 0.
		return (this.notes[this.selectedTab].length + this.pageSize - 1) / this.pageSize;
	}
	
	@Override
	protected final void paintContent(final Graphics graphics) {
		switch (this.state) {
			case 1: {
				this.paintPanel(graphics);
				break;
			}
			case 2: {
				this.paintPanel(graphics);
				// The gift dialog is drawn over the full shop panel, which is still painted
				// underneath.
				final Graphics graphics2 = graphics;
				final int n = this.x + this.marginX;
				final int n2 = this.y + this.marginY;
				final int panelWidth = this.panelWidth;
				final int panelHeight = this.panelHeight;
				UiPainter.drawInnerFrame(graphics2, n, n2, panelWidth, panelHeight);
				UiPainter.drawHeaderBar(graphics2, n, n2, panelWidth, panelHeight, this.title);
				UiPainter.drawDialogButtons(graphics2, n, n2, panelWidth, panelHeight, true, true);
				final Graphics graphics3 = graphics;
				final int n3 = this.x + this.marginX + 3;
				int n4 = this.y + this.marginY + UiPainter.headerHeight;
				graphics3.setColor(UiResources.getColor(6));
				graphics3.drawString("赠送给", n3, n4, 0);
				n4 += GameCanvas.fontHeight + 3;
				// Exactly one of the name box and the friend button shows as selected, following
				// `nameInputActive`.
				UiPainter.drawClippedLabeledBox(graphics3, n3, n4, this.panelWidth - 6, UiPainter.bigPad, this.giftTarget, this.nameInputActive);
				UiPainter.drawCenteredText(graphics3, this.x + this.marginX + (this.panelWidth - 100 >> 1), n4 + (UiPainter.bigPad + 3), 100, UiPainter.bigPad, "选择好友", !this.nameInputActive);
				break;
			}
		}
	}
	
	private void paintPanel(final Graphics graphics) {
		UiPainter.drawTitledPanel(graphics, this.x, this.y, this.width, this.height, "商城");
		final int y = this.y + this.panelTop;
		UiPainter.drawArrowButton(graphics, this.x + this.arrowLeftX, y, true);
		int n8 = this.x + this.listX;
		if (this.tabNames != null) {
			for (int i = 0; i < this.visibleTabs; ++i) {
				final int tabScroll;
				if ((tabScroll = this.tabScroll + i) >= 0 && tabScroll < this.tabNames.length && this.tabNames[tabScroll] != null) {
					UiPainter.drawCenteredText(graphics, n8, y, this.tabWidth, UiPainter.bigPad, this.tabNames[tabScroll], this.selectedTab == tabScroll);
					// Each visible tab is labelled with its 1-based slot number in the window, not
					// its tab index.
					GameUtils.drawIntImageNumber(graphics, BattleScene.numberImage, n8, y, 5, 7, i + 1, 0, 20, false);
					n8 += this.tabStride;
				}
			}
		}
		UiPainter.drawArrowButton(graphics, this.x + this.arrowRightX, y, false);
		UiPainter.drawRingFrame(graphics, this.x + this.innerPad, this.y + this.detailY, 200, this.detailHeight);
		final Graphics graphics6 = graphics;
		final int clipX = graphics6.getClipX();
		final int clipY = graphics6.getClipY();
		final int clipWidth = graphics6.getClipWidth();
		final int clipHeight = graphics6.getClipHeight();
		int n9 = 0;
		int n10 = 0;
		final int n11 = this.page * this.pageSize;
		int x = this.x + this.innerPad;
		int y2 = this.y + this.detailY;
		// The list is clipped to the detail box so rows never spill past it; the clip is restored
		// once the rows are drawn.
		graphics6.setClip(x, y2, 200, this.detailHeight - 6);
		x += 3;
		y2 += 3;
		for (int j = 0; j < this.pageSize; ++j) {
			final int n12 = n11 + j;
			if (n12 >= this.notes[this.selectedTab].length) {
				break;
			}
			graphics6.setColor(UiResources.getColor(5));
			graphics6.drawRect(x, y2, 194, this.rowHeight);
			if (this.itemNames[this.selectedTab][n12] != null) {
				final int n13 = y2 + 1;
				final int n14 = GameCanvas.charWidth << 1;
				// Type 1 and type 2 items get a corner triangle and a tag image; other types get
				// neither.
				switch (this.itemTypes[this.selectedTab][n12]) {
					case 1: {
						graphics6.setColor(5046123);
						graphics6.fillTriangle(x, n13, x, n13 + (this.rowHeight >> 2) * 3, x + n14, n13);
						graphics6.drawImage(UiResources.buyTagImage, x + 3, y2 + 2, 0);
						break;
					}
					case 2: {
						graphics6.setColor(UiResources.getColor(5));
						graphics6.fillTriangle(x, n13, x, n13 + (this.rowHeight >> 2) * 3, x + n14, n13);
						graphics6.drawImage(UiResources.shopDiscountImage, x + 3, y2 + 2, 0);
						break;
					}
				}
				final int n16 = this.rowHeight - UiResources.skillFrameImage.getHeight() - 2;
				final int n17 = x + 10;
				final int n18 = y2 + n16;
				// Icons are stored 1-based, so 1 is subtracted before finding the sheet cell. For
				// example, with 8 cells per row, icon 11 becomes index 10, which is column 2, row
				// 1.
				final short n19 = (short)(this.icons[this.selectedTab][n12] - 1);
				graphics6.drawImage(UiResources.skillFrameImage, n17, n18, 0);
				GameUtils.drawImageRegion(graphics6, UiResources.skillFrameImage, n17 + 14, n18, 2, 0);
				// icon cell from the sheet: [0] cell width, [1] cell height, [2] cells per row
				GameCanvas.drawClippedRegion(graphics6, BattleScene.itemIconImage, n19 % BattleScene.itemIconGrid[2] * BattleScene.itemIconGrid[0], n19 / BattleScene.itemIconGrid[2] * BattleScene.itemIconGrid[1], BattleScene.itemIconGrid[0], BattleScene.itemIconGrid[1], 0, n17 + 5, n18 + 6, 0);
				graphics6.setColor(UiResources.getColor(6));
				graphics6.drawString(this.itemNames[this.selectedTab][n12], n17 + 5 + BattleScene.itemIconGrid[0] + 3, y2, 0);
				final int n20 = x + 194 - 1;
				switch (this.itemFlags[this.selectedTab][n12]) {
					case 1: {
						graphics6.drawImage(UiResources.redDotImage, n20, y2 + 1, 24);
						break;
					}
					default:
						break;
				}
				// The gold and gem counters are right-aligned to the row's right edge, and a zero
				// value draws nothing.
				if (this.goldValues[this.selectedTab][n12] != 0L) {
					UiPainter.drawCoinCounter(graphics6, n20, y2 + this.rowHeight, this.goldValues[this.selectedTab][n12], false);
				}
				if (this.gemValues[this.selectedTab][n12] != 0L) {
					UiPainter.drawGoldCounter(graphics6, n20 - UiPainter.counterOffsetX, y2 + this.rowHeight, this.gemValues[this.selectedTab][n12], false);
				}
			}
			// Saves the on-screen position of the selected row for the highlight drawn after the
			// loop.
			if (j == this.selectedIndex) {
				n9 = x;
				n10 = y2;
			}
			y2 += this.rowHeight;
		}
		graphics6.setClip(clipX, clipY, clipWidth, clipHeight);
		// highlight around the selected row, drawn without clipping
		final int clipX1 = graphics6.getClipX();
		final int clipY1 = graphics6.getClipY();
		final int clipWidth1 = graphics6.getClipWidth();
		final int clipHeight1 = graphics6.getClipHeight();
		// The current colour is saved together with the clip so both can be restored after the
		// highlight.
		final int color = graphics6.getColor();
		graphics6.setClip(0, 0, 240, 320);
		graphics6.setColor(5177344);
		graphics6.drawRect(n9 - 4, n10 - 2, 194 + 7, this.rowHeight + 4);
		graphics6.setColor(65514);
		graphics6.drawRect(n9 - 3, n10 - 1, 194 + 5, this.rowHeight + 2);
		graphics6.drawRect(n9 - 2, n10, 194 + 3, this.rowHeight);
		graphics6.drawImage(GameManager.getInstance().logoImage, n9, n10 + (this.rowHeight >> 1), 10);
		GameUtils.drawImageRegion(graphics6, GameManager.getInstance().logoImage, n9 + 194, n10 + (this.rowHeight >> 1), 2, 6);
		graphics6.setClip(clipX1, clipY1, clipWidth1, clipHeight1);
		graphics6.setColor(color);
		final int cornerX = n9 - 2;
		// Corner pieces of the selection frame are drawn after the clip is restored, at the four
		// corners of the selected row.
		GameUtils.drawImageRegion(graphics6, UiResources.selectionFrameImage, cornerX, n10, 4, 20);
		GameUtils.drawImageRegion(graphics6, UiResources.selectionFrameImage, cornerX + 198, n10, 2, 24);
		GameUtils.drawImageRegion(graphics6, UiResources.selectionFrameImage, cornerX, n10 + this.rowHeight + 1, 6, 36);
		GameUtils.drawImageRegion(graphics6, UiResources.selectionFrameImage, cornerX + 198, n10 + this.rowHeight + 1, 7, 40);
		final Graphics graphics7 = graphics;
		final int n21 = this.x + this.innerPad;
		final int n22 = this.y + this.bottomY;
		// The description box sits below the list at `bottomY`, with small arrow images placed at
		// its four corners.
		UiPainter.drawRingFrame(graphics7, n21, n22, 200, this.bottomHeight);
		GameUtils.drawImageRegion(graphics7, UiResources.smallArrowImage, n21 + 2, n22 + 2, 3, 20);
		GameUtils.drawImageRegion(graphics7, UiResources.smallArrowImage, n21 + 200 - 2 + 1, n22 + 2, 6, 24);
		GameUtils.drawImageRegion(graphics7, UiResources.smallArrowImage, n21 + 2, n22 + this.bottomHeight - 2 + 1, 2, 36);
		GameUtils.drawImageRegion(graphics7, UiResources.smallArrowImage, n21 + 200 - 2 + 1, n22 + this.bottomHeight - 2 + 1, 4, 40);
		final int n23 = n21 + 3;
		int n24 = n22 + 3;
		final int clipX2 = graphics7.getClipX();
		final int clipY2 = graphics7.getClipY();
		final int clipWidth2 = graphics7.getClipWidth();
		final int clipHeight2 = graphics7.getClipHeight();
		// Visible text height inside the box, which the scroll check below compares against.
		final int n25 = this.bottomHeight - 6;
		graphics7.setClip(n23, n24, 194, this.bottomHeight - 6);
		final int n26 = n23 + 3;
		// The bounds checks keep painting safe when the selected tab or index lies beyond the
		// loaded content.
		if (this.contents != null && this.selectedTab < this.contents.length) {
			final int currentIndex;
			if ((currentIndex = this.currentIndex()) < this.contents[this.selectedTab].length) {
				int contentHeight = 0;
				if (this.contents[this.selectedTab][currentIndex] instanceof MarkupText) {
					final MarkupText markupText;
					(markupText = (MarkupText)this.contents[this.selectedTab][currentIndex]).paintWithClip(graphics7, n26, n24 - this.textScroll);
					contentHeight = markupText.getContentHeight();
				}
				else {
					final String[] array = (String[])this.contents[this.selectedTab][currentIndex];
					graphics7.setColor(UiResources.getColor(5));
					if (array != null) {
						for (int k = 0; k < array.length; ++k) {
							if (array[k] != null) {
								// Each line is offset by `textScroll`, so the whole block moves up
								// as the scroll grows.
								graphics7.drawString(array[k], n26, n24 - this.textScroll, 0);
								n24 += GameCanvas.fontHeight;
								contentHeight += GameCanvas.fontHeight;
							}
						}
					}
				}
				// scroll the description when it is taller than the box
				if (contentHeight - n25 > 0) {
					++this.textScroll;
					// Scrolling wraps once the offset reaches the full content height. For
					// example, with 60 pixels of text in a 48-pixel box, the offset runs from 1 to
					// 59 and then restarts at 0.
					if (this.textScroll >= contentHeight) {
						this.textScroll = 0;
					}
				}
			}
		}
		graphics7.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
		// Page controls are centred under the panel and show the current page out of
		// `pageCount()`.
		UiPainter.drawPageControls(graphics, this.x + (this.width >> 1), this.y + this.height - 4, this.page, this.pageCount());
	}

	/**
	 * The static accessors below give other classes the live arrays and fields, not copies, so
	 * changes through them affect this shop directly.
	 */
	static int getCurrentIndex(GiftShop giftShop) {
		return giftShop.currentIndex();
	}

	static String[][] getItemNames(GiftShop giftShop) {
		return giftShop.itemNames;
	}

	static int getSelectedTab(GiftShop giftShop) {
		return giftShop.selectedTab;
	}

	static String[][] getNotes(GiftShop giftShop) {
		return giftShop.notes;
	}

	static long[][] getGemValues(GiftShop giftShop) {
		return giftShop.gemValues;
	}

	static long[][] getGoldValues(GiftShop giftShop) {
		return giftShop.goldValues;
	}

	/**
	 * Sets the recipient without the state 2 check that `setGiftTarget` makes, and returns the
	 * name it stored.
	 */
	static String setTargetName(GiftShop giftShop, String targetName) {
		return giftShop.giftTarget = targetName;
	}
}
