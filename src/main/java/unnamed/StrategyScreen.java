/*
 * Shows a guide window built from a server message: a row of tabs across the top and, under each
 * tab, either one scrolling text page or a list of named sub-pages. loadPages parses the message,
 * splits any page-tagged sections into sub-page titles and MarkupText bodies, sizes the tab row,
 * and adds the screen only when widget 512 is not already open. State 1 shows the selected tab's
 * sub-page list, and any other state shows the current page's text. selectEntry picks the state a
 * tab opens in, and handleInput moves between the states. In text state a confirm key acts on the
 * item under the page cursor according to its type character.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class StrategyScreen extends BaseScreen {
	/**
	 * Indexed by tab. For a tab whose content has no sections, subTitles[i] stays null and
	 * pages[i] holds exactly one page.
	 */
	private String[] titles;
	private MarkupText[][] pages;
	private String[][] subTitles;
	/**
	 * selected is the tab index, while the inherited selectedIndex is the sub-page row; scroll and
	 * subScroll are the first visible tab and the first visible row.
	 */
	private int selected;
	private int scroll;
	private int subScroll;
	/**
	 * visibleCount and visibleRows start at 3 but are recomputed in loadPages before the screen is
	 * added.
	 */
	private int visibleCount = 3;

	private int arrowLeftX;
	private int arrowRightX;

	private static final int PAGE_WIDTH = 200;
	/**
	 * Matches the height loadPages gives each MarkupText, so the page text fits the frame drawn in
	 * paintContent.
	 */
	private final int pageHeight = UiPainter.bottomY - UiPainter.headerHeight - (UiPainter.bigPad + 3);
	private final int itemWidth = (GameCanvas.charWidth << 1) + 4;
	/**
	 * A tab is two character widths plus 4 pixels wide, with a 3-pixel gap to the next tab.
	 */
	private final int itemStride = itemWidth + 3;
	private int visibleRows = 3;
	private int listStartX;

	public StrategyScreen(int widgetId) {
		super(widgetId);
		// The width is fixed at 216; the layout arithmetic in loadPages centres items against this
		// same 216.
		setBounds(12, 12, 216, 285);
	}

	/**
	 * Returns without reading when a widget with id 512 is already present, and after reading a
	 * zero or negative count. Otherwise it reads all title and content pairs before parsing any of
	 * them.
	 */
	public static void loadPages(DataInputStream dataInputStream) {
		try {
			UiResources uiResources = UiResources.getInstance();
			StrategyScreen strategyScreen = (StrategyScreen) uiResources.findWidgetById(512);
			if (strategyScreen != null) {
				return;
			} else {
				int pageCount = dataInputStream.readInt();
				if (pageCount <= 0) {
					return;
				}
				String[] pageTitles = new String[pageCount];
				String[] pageContent = new String[pageCount];

				int index = 0;

				while (index < pageCount) {
					pageTitles[index] = dataInputStream.readUTF();
					pageContent[index] = dataInputStream.readUTF();
					index++;
				}

				String[][] subTitles = new String[pageCount][];
				MarkupText[][] pages = new MarkupText[pageCount][];
				// The text width leaves 3 pixels on each side inside the 200-pixel frame.
				int width = PAGE_WIDTH - 6;
				int height = UiPainter.bottomY - UiPainter.headerHeight - (UiPainter.bigPad + 3);
				final int pageEndTag = "</page>".length();

				for (int i = 0; i < pageCount; i++) {
					String content = pageContent[i];
					int pos = 0;

					// Content with no end tag becomes a single page, and its subTitles slot stays
					// null, which puts the tab in text state.
					if (content.indexOf("</page>", pos) == -1) {
						pages[i] = new MarkupText[1];
						pages[i][0] = MarkupText.create(content, width, 0);
						pages[i][0].setHeight(height);
					} else {
						// Sections look like <page ...=label>text</page>; label and text are stored in pairs
						ObjectList list = new ObjectList();
						int endIndex;
						// Each pass finds the next end tag from pos, the nearest opening tag from
						// pos, and that tag's closing bracket. The label runs from after the first
						// '=' to just before the bracket. For <page id=Map>Hello</page> the label
						// is Map and the text is Hello; pos then moves past the end tag.
						while ((endIndex = content.indexOf("</page>", pos)) != -1) {
							int nextPos = endIndex + pageEndTag;
							String tagSegment = content.substring(content.indexOf("<page", pos), content.indexOf('>',
									content.indexOf("<page", pos)) + 1);
							String label = tagSegment.substring((tagSegment).indexOf('=') + 1,
									(tagSegment).length() - 1);
							String text = content
									.substring(content.indexOf('>', content.indexOf("<page", pos)) + 1,
											content.indexOf("</page>", pos));
							list.add(label);
							list.add(text);
							pos = nextPos;
						}

						// The list alternates label and text, so half its size is the sub-page
						// count and even positions hold labels.
						int subPageCount = list.size() >> 1;
						if (subPageCount == 0) {
							subTitles[i] = null;
							pages[i] = null;
						} else {
							subTitles[i] = new String[subPageCount];
							pages[i] = new MarkupText[subPageCount];
							int k = 0;
							while (k < subPageCount) {
								subTitles[i][k] = (String) list.get(k << 1);
								pages[i][k] = MarkupText.create((String) list.get((k << 1) + 1), width, 0);
								pages[i][k].setHeight(height);
								k++;
							}
						}
					}
				}

				strategyScreen = (StrategyScreen) ItemFactory.create(512);
				strategyScreen.titles = pageTitles;
				strategyScreen.subTitles = subTitles;
				strategyScreen.pages = pages;
				// Fits as many tabs as the 200-pixel frame allows after the spark image's width.
				// With a spark width of 20 and a character width of 12 (tab width 28, stride 31),
				// (200-20+3)/31 gives 5; the result is then capped at the tab count.
				strategyScreen.visibleCount = (200 - ((UiResources.sparkImage.getWidth() >> 1) << 1) + 3)
						/ (strategyScreen.itemWidth + 3);
				strategyScreen.visibleCount = strategyScreen.visibleCount > strategyScreen.titles.length
						? strategyScreen.titles.length
						: strategyScreen.visibleCount;
				// Centres the row in the 216-pixel window, where the row is count times stride
				// minus the last 3-pixel gap. For 5 tabs of stride 31, (216-152)>>1 gives 32.
				strategyScreen.listStartX = (216 - (strategyScreen.visibleCount * strategyScreen.itemStride - 3))
						>> 1;
				strategyScreen.arrowLeftX = strategyScreen.listStartX - UiResources.arrowImage.getWidth() - 2;
				// Mirrors the left arrow about the window width, so both arrows sit the same
				// distance from the row.
				strategyScreen.arrowRightX = 216 - strategyScreen.arrowLeftX
						- UiResources.arrowImage.getWidth();
				// Rounds up, so a partly visible last line still counts as a row.
				strategyScreen.visibleRows = (strategyScreen.pageHeight - 6 + GameCanvas.fontHeight - 1)
						/ GameCanvas.fontHeight;
				strategyScreen.selectedIndex = 0;
				// titles, subTitles and pages must be assigned first, because selectEntry reads
				// the sub-title arrays to set the starting state.
				strategyScreen.selectEntry(0);
				uiResources.addWidget(strategyScreen);
			}
		} catch (Throwable throwable) {
			// Any throwable, including an IOException from the stream, is rethrown as is through
			// the generic helper.
			throw sneakyThrow(throwable);
		}
	}

	/**
	 * Draws the titled panel, the arrows and up to visibleCount tabs from scroll. For the selected
	 * tab it then draws a 200-wide ring frame and clips to its inner area while the list or page
	 * is drawn. The caller's clip is restored afterwards.
	 */
	protected final void paintContent(Graphics graphics) {
		UiPainter.drawTitledPanel(graphics, x, y, width, height, "攻略");
		int textY = y + UiPainter.headerHeight;
		int textX = x + listStartX;
		UiPainter.drawArrowButton(graphics, x + arrowLeftX, textY, true);
		int selected = this.selected;

		for (int i = 0; i < visibleCount; i++) {
			int m = scroll + i;
			// Each drawn tab gets the number of its position in the row, 1 to visibleCount, not
			// its tab index; x advances only for tabs actually drawn.
			if (m >= 0 && m < titles.length && titles[m] != null) {
				UiPainter.drawCenteredText(graphics, textX, textY, itemWidth, UiPainter.bigPad, titles[m], m == selected);
				GameUtils.drawIntImageNumber(graphics, BattleScene.numberImage, textX, textY, 5, 7, i + 1, 0, 20,
						false);
				textX += itemStride;
			}
		}

		UiPainter.drawArrowButton(graphics, x + arrowRightX, textY, false);

		if (subTitles != null && subTitles.length > 0) {
			int i;
			if ((i = selected) >= 0 && i < subTitles.length) {
				int frameX = x + 8;
				int frameY = y + UiPainter.headerHeight + (UiPainter.bigPad + 3);
				int frameWidth = PAGE_WIDTH;
				int frameHeight = pageHeight;

				UiPainter.drawRingFrame(graphics, frameX, frameY, frameWidth, frameHeight);
				frameX += 3;
				frameY += 3;
				frameWidth -= 6;
				frameHeight -= 6;
				int clipX = graphics.getClipX();
				int clipY = graphics.getClipY();
				int clipWidth = graphics.getClipWidth();
				int clipHeight = graphics.getClipHeight();
				graphics.setClip(frameX, frameY, frameWidth, frameHeight);
				int lineY = frameY;
				int current = selectedIndex;
				String[] lines = subTitles[i];
				// Every path of the default branch ends in a break, so it never runs on into case
				// 1.
				switch (state) {
					default:
						if (pages != null && pages.length > 0) {
							if (current >= 0 && current < pages[i].length && pages[i][current] != null) {
								MarkupText page;
								(page = pages[i][current]).paintWithClip(graphics, frameX, frameY);
								break;
							} else {
								break;
							}
						} else {
							break;
						}
					// Rows are drawn from subScroll to the end and the clip hides those below the
					// frame. The highlighted row's position is recorded for the selector frame.
					case 1:
						int markX = 0;
						int markY = 0;
						int line = subScroll;
						while (line < lines.length) {
							if (line == current) {
								markX = frameX;
								markY = lineY;
								graphics.setColor(UiResources.getColor(6));
							} else {
								graphics.setColor(UiResources.getColor(5));
							}

							graphics.drawString(lines[line], frameX, lineY, 0);
							lineY += GameCanvas.fontHeight;
							line++;
						}

						UiPainter.drawSelectorFrame(graphics, markX, markY, frameWidth, GameCanvas.fontHeight);
						break;
				}

				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
	}

	/**
	 * Wraps the tab index (below 0 goes to the last tab, past the end goes to 0) and scrolls the
	 * row just far enough to show it. It resets the sub-page row to 0, then opens the list view
	 * for a tab with sub-titles and the text view otherwise. With 6 tabs, 3 visible and scroll 0,
	 * selecting 4 sets scroll to 2.
	 */
	private void selectEntry(int niItemIndex) {
		if (niItemIndex < 0) {
			niItemIndex = titles.length - 1;
		} else if (niItemIndex >= titles.length) {
			niItemIndex = 0;
		}

		selected = niItemIndex;
		if (selected < scroll) {
			scroll = selected;
		} else if (selected - scroll >= visibleCount) {
			scroll = (selected - visibleCount) + 1;
		}

		scroll = scroll < 0 ? 0 : scroll;
		selectSubItem(0);
		if (subTitles[selected] == null || subTitles[selected].length == 0) {
			setState(2);
		} else {
			setState(1);
		}
	}

	/**
	 * Wraps like selectEntry, but on sub-page rows: a negative index jumps to the last row with
	 * the list scrolled to its bottom, and one past the end returns to row 0 at the top. With 5
	 * rows and 3 visible, asking for -1 gives row 4 and subScroll 2.
	 */
	private void selectSubItem(int niItemIndex) {
		if (subTitles[selected] == null) {
			selectedIndex = 0;
			return;
		} else if (niItemIndex < 0) {
			selectedIndex = subTitles[selected].length - 1;
			subScroll = (selectedIndex - visibleRows) + 1;
			subScroll = subScroll < 0 ? 0 : subScroll;
		} else if (niItemIndex >= subTitles[selected].length) {
			selectedIndex = 0;
			subScroll = 0;
		} else {
			selectedIndex = niItemIndex;
			if (selectedIndex < subScroll) {
				subScroll = selectedIndex;
			} else if (selectedIndex >= subScroll + visibleRows) {
				subScroll = (selectedIndex - visibleRows) + 1;
			}

			subScroll = subScroll < 0 ? 0 : subScroll;
		}
	}

	/**
	 * In state 1, keys 1 and 4 move the sub-page row, 65536 and 16384 change tab, 131072 or 8192
	 * switch to text view, and 262144 calls confirmAction. In other states, keys 1 and 4 scroll
	 * the page text, and 131072 or 8192 act on the item under the page cursor.
	 */
	protected final void handleInput() {
		switch (state) {
			case 1:
				if (GameCanvas.isKeyPressed(262144)) {
					confirmAction();
				} else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
					setState(2);
				} else if (GameCanvas.isKeyPressed(1)) {
					selectSubItem(selectedIndex - 1);
				} else if (GameCanvas.isKeyPressed(4)) {
					selectSubItem(selectedIndex + 1);
				} else if (GameCanvas.isKeyPressed(65536)) {
					selectEntry(selected - 1);
				} else if (GameCanvas.isKeyPressed(16384)) {
					selectEntry(selected + 1);
				} else {
					handleDirectKey();
				}
				break;
			default:
				if (GameCanvas.isKeyPressed(262144)) {
					confirmAction();
				} else if (GameCanvas.isKeyPressed(65536)) {
					selectEntry(selected - 1);
				} else if (GameCanvas.isKeyPressed(16384)) {
					selectEntry(selected + 1);
				} else if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)) {
					if (GameCanvas.isKeyPressed(1)) {
						MarkupText page;
						// A missing page ends handling for this key press.
						if ((page = pages[selected][selectedIndex]) == null) {
							return;
						}

						page.scrollUp();
					} else if (GameCanvas.isKeyPressed(4)) {
						MarkupText page;
						if ((page = pages[selected][selectedIndex]) == null) {
							return;
						}

						page.scrollDown();
					} else if (GameCanvas.isKeyPressed(65536)) {
						selectEntry(selected - 1);
					} else if (GameCanvas.isKeyPressed(16384)) {
						selectEntry(selected + 1);
					} else {
						handleDirectKey();
					}
				} else {
					MarkupText page;
					// The character at the cursor gives the item's type, and the line at the same
					// cursor index gives its command string.
					char c = (page = pages[selected][selectedIndex]).getChars()[page.getCursor()];
					String command = page.getLines()[page.getCursor()];
					switch (c) {
						case 'e':
						case 'p':
						case 'n':
							SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);

							menu.setItems(new String[] { "自动寻路", "直接传送", "返回" });
							// The three choices are handed, with this screen, the menu and the
							// command, to ApplySocialAction.
							menu.addListener(new ApplySocialAction(this, menu, command));
							break;
						case 'm':
							PacketSender.sendCmd512(command);
							break;
						case 'w':
							// Only bag is matched exactly; the other commands are matched by
							// suffix and sent only when canOperate passes. Both dailyquest and
							// activity send 572.
							if (command.equals("bag")) {
								ItemBagScreen.openBagAtStart();
							} else if (command.endsWith("queset")) {
								if (GameManager.getInstance().world.canOperate()) {
									GameManager.getInstance().connection.sendCmd555();
								}
							} else if (command.endsWith("dailyquest")) {
								if (GameManager.getInstance().world.canOperate()) {
									GameManager.getInstance().connection.sendCmd572();
								}
							} else if (command.endsWith("instance")) {
								if (GameManager.getInstance().world.canOperate()) {
									GameManager.getInstance().connection.sendCmd60008();
								}
							} else if (command.endsWith("activity")) {
								if (GameManager.getInstance().world.canOperate()) {
									GameManager.getInstance().connection.sendCmd572();
								}
							} else if (command.endsWith("family") && GameManager.getInstance().world.canOperate()) {
								GameManager.getInstance().connection.sendCmd474();
							}
						default:
					}
				}
		}
	}

	/**
	 * Keys 16 through 4096, each double the one before, select tabs 0 through 8 directly.
	 */
	private void handleDirectKey() {
		if (GameCanvas.isKeyPressed(16)) {
			selectIfValid(0);
		} else if (GameCanvas.isKeyPressed(32)) {
			selectIfValid(1);
		} else if (GameCanvas.isKeyPressed(64)) {
			selectIfValid(2);
		} else if (GameCanvas.isKeyPressed(128)) {
			selectIfValid(3);
		} else if (GameCanvas.isKeyPressed(256)) {
			selectIfValid(4);
		} else if (GameCanvas.isKeyPressed(512)) {
			selectIfValid(5);
		} else if (GameCanvas.isKeyPressed(1024)) {
			selectIfValid(6);
		} else if (GameCanvas.isKeyPressed(2048)) {
			selectIfValid(7);
		} else if (GameCanvas.isKeyPressed(4096)) {
			selectIfValid(8);
		}
	}

	/**
	 * Out-of-range indices are ignored here rather than wrapped as in selectEntry, so a direct key
	 * for a missing tab does nothing.
	 */
	private void selectIfValid(int niItemIndex) {
		if (titles == null) {
			return;
		} else if (niItemIndex < 0) {
			return;
		} else if (niItemIndex >= titles.length) {
			return;
		} else {
			selectEntry(niItemIndex);
		}
	}

	/**
	 * From the list view it closes the screen. From text view it returns to the list when the tab
	 * has sub-titles and closes otherwise. In any other state it does nothing.
	 */
	private void confirmAction() {
		if (state == 1) {
			close();
		} else if (state == 2) {
			if (subTitles[selected] == null) {
				close();
			} else {
				setState(1);
			}
		}
	}

	/**
	 * Shows a dialog with confirm and back buttons; SendTextAction receives the screen, msg and
	 * the dialog.
	 */
	static void showTeleportConfirm(StrategyScreen strategyScreen, final String msg) {
		MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);

		dialog.showWithButtons("提示", "确定", "返回", "直接传送需要消耗神行符一枚，是否传送？");
		dialog.addListener(new SendTextAction(strategyScreen, msg, dialog));
	}

	/**
	 * T is inferred as an unchecked type at the call site, so the cast lets a checked exception
	 * leave a method without declaring it. The RuntimeException return type lets callers write
	 * throw in front of the call.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
			throws T {
		throw (T) t;
	}
}
