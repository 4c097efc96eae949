/*
 * Shows the player's task lists and the details of one task, switching on an integer `state` that
 * both paintContent and handleInput branch on. The list comes from a server reply:
 * onPlayerListResult refills the three task lists in `world` and shows state 1. Confirming a row
 * on tab 0 or 1 sends a request and records selectedIndex and selectedTab. onProgressResult and
 * onAbandonResult later index the lists with those two fields, so the lists must not be reordered
 * between the request and the reply. onDetailResult fills `task` for a task a character offers and
 * shows state 3, and onHintResult shows a route hint in state 4. The static onStatusUpdate changes
 * an entry's kind in place, and paintList uses that kind to pick the entry's status label and
 * colour.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

/**
 * Task screen driven by `state`. 1 is the task list, 2 the progress view of one of the player's
 * own tasks, 3 the detail of a task offered by a character, 4 a route hint and 5 the list with a
 * tutorial overlay. Tab 0 reads world.storyTasks, tab 1 activityTasks and tab 2 acceptableTasks.
 */
public final class TaskScreen extends BaseScreen {
	/**
	 * Used only in state 5. While it is 0 the tab keys work and the text tells the player to
	 * switch tabs; once tab reaches 2 it becomes 1, the text changes and only key 262144 (close)
	 * is handled.
	 */
	private int subState;
	/**
	 * Advanced once per state-1 input pass and wrapped back to 0 past 1000000, so it can never
	 * overflow an int.
	 */
	private int tick = 0;
	// 0: story tasks, 1: event tasks, 2: acceptable tasks
	private int tab = 0;
	/**
	 * Row of the highlight inside the visible window, while scroll is the list index of the first
	 * visible row, so the selected entry is scroll + cursor. Both are reset to 0 on every tab
	 * change so they never point past a shorter list.
	 */
	private byte cursor = 0;
	private byte scroll = 0;
	/**
	 * First visible line of listEntries in state 3, kept between 0 and listEntries.length -
	 * visibleCount by the key handling.
	 */
	private int listOffset = 0;
	/**
	 * Task shown in states 2 and 3. Each detail or progress reply replaces it, and the accept and
	 * complete handlers read its title, state and sender.
	 */
	public MailSummary task = null;
	/**
	 * Static so onAbandonResult can remove the abandon confirmation dialog after the server
	 * accepts the request.
	 */
	public static MessageDialog confirmDialog = null;
	/**
	 * List index of the last confirmed row (scroll + cursor), kept for the reply handlers that run
	 * after the request is sent.
	 */
	private int selectedIndex = 0;
	/**
	 * Tab of the last confirmed row. onProgressResult and onAbandonResult use 0 for storyTasks and
	 * 1 for activityTasks.
	 */
	private int selectedTab = 0;
	private Image storeIcon = null;
	private Image actionIcon = null;
	private Image acceptIcon = null;
	/**
	 * Reward lines under the body in state 3, one array slot per line, sized by task.priority.
	 */
	private String[] infoLines = null;
	private String[] listEntries = null;
	private String title = null;
	/**
	 * Markup text shared by two states: in state 2 it is built from task.address, in state 4 from
	 * the hint reply. State 2 sets its cursor to 0 when focus enters it and to -1 when focus
	 * leaves it.
	 */
	private MarkupText description = null;
	/**
	 * Wrapped reward and progress text for the upper box in state 2. descOffset is its first
	 * visible line.
	 */
	private String[] descLines = null;
	private byte descOffset = 0;
	/**
	 * descScrolling and descFull together mark which of three parts has focus in state 2. descFull
	 * means the upper reward box, descScrolling means the lower markup box, and both false means
	 * the abandon label, which paintContent then highlights.
	 */
	private boolean descScrolling = false;
	private boolean descFull = false;
	private String hintText = null;
	/**
	 * Index into description's characters taken from its cursor when confirm is pressed, exposed
	 * through getChoice.
	 */
	private int choice = 0;

	/**
	 * Loads the three tab icons once and starts on the plain task list.
	 */
	public TaskScreen(int i) {
		super(i);
		this.storeIcon = UiResources.loadImage("label_store.png");
		this.actionIcon = UiResources.loadImage("label_action.png");
		this.acceptIcon = UiResources.loadImage("label_acceptable.png");
		this.state = 1;
	}

	/**
	 * Creates widget 901, which must be a TaskScreen for the cast, and puts it in the tutorial
	 * overlay state 5.
	 */
	public static void openTaskScreen() {
		final TaskScreen t = (TaskScreen) UiResources.getInstance().createWidget(901);
		t.state = 5;
	}

	@Override
	protected final void paintContent(final Graphics g) {
		// Every state draws on a fixed 240 by 320 layout, and setClip(0, 0, 240, 320) restores the
		// full clip after any step that narrowed it.
		switch (this.state) {
			case 1: {
				paintList(g);
				return;
			}
			case 2: {
				UiPainter.drawBackdrop(g);
				// Upper box of the progress view. Its frame corners appear only while it has focus
				// (descFull).
				UiPainter.fillRingBox(g, 25, 37, 187, 152, UiResources.getColor(2));
				if (this.descFull) {
					UiPainter.drawFrameCorners(g, 25, 37, 187, 152);
				}
				g.setClip(0, 0, 240, 320);
				if (this.descLines != null) {
					UiPainter.drawLines(g, this.descLines, 30, 41, this.descOffset,
							UiPainter.visibleCount, UiResources.getColor(5));
					if (this.descLines.length > UiPainter.visibleCount) {
						// Scroll position as a percentage of the scrollable range. For example, 10
						// lines with visibleCount 6 and descOffset 2 gives 2 * 100 / 4 = 50. The
						// bar is drawn only when the lines exceed visibleCount, so the divisor is
						// at least 1.
						UiPainter.drawScrollBar(g, 212, 37, 152,
								this.descOffset * 100 / (this.descLines.length - UiPainter.visibleCount));
					}
				}
				UiPainter.fillRingBox(g, 25, 191, 187, 76, UiResources.getColor(2));
				if (this.description != null) {
					this.description.paintClipped(g, 30, 195);
					// When neither box has focus, the abandon label gets a filled background sized
					// to its text, placed just under the markup's content height, to show that it
					// is selected.
					if (!this.descFull && !this.descScrolling) {
						g.setColor(5192778);
						g.fillRect(30, 195 + this.description.getContentHeight(),
								GameCanvas.font.stringWidth("放弃任务"),
								GameCanvas.fontHeight);
					}
					UiPainter.drawStringColored(g, "放弃任务", 30,
							195 + this.description.getContentHeight(), UiResources.getColor(5), 20);
				}
				g.setClip(0, 0, 240, 320);
				UiPainter.drawIconAt120(g, 120, 294, 33);
				UiPainter.drawSoftKeys(g, (byte) 1, (byte) 2);
				UiPainter.drawTopBanner(g, this.title);
				return;
			}
			case 3: {
				UiPainter.drawBackdrop(g);
				UiPainter.fillRingBox(g, 25, 37, 187, 152, UiResources.getColor(2));
				if (this.listEntries != null) {
					UiPainter.drawLines(g, this.listEntries, 30, 39, this.listOffset,
							UiPainter.visibleCount, UiResources.getColor(5));
					if (this.listEntries.length > UiPainter.visibleCount) {
						UiPainter.drawScrollBar(g, 212, 37, 152,
								this.listOffset * 100 / (this.listEntries.length - UiPainter.visibleCount));
					}
				}
				UiPainter.fillRingBox(g, 25, 191, 187, 76, UiResources.getColor(2));
				if (this.infoLines != null) {
					UiPainter.drawLines(g, this.infoLines, 30, 193, 0,
							this.infoLines.length, UiResources.getColor(5));
				}
				// The left soft key mirrors what confirm does in state 3: kind 0 accepts, kind 2
				// hands in, and any other kind has no action.
				if (this.task != null) {
					if (this.task.kind == 0) {
						UiPainter.drawSoftKeys(g, (byte) 4, (byte) 2);
					} else if (this.task.kind == 2) {
						UiPainter.drawSoftKeys(g, (byte) 5, (byte) 2);
					} else {
						UiPainter.drawSoftKeys(g, (byte) 0, (byte) 2);
					}
				}
				UiPainter.drawTopBanner(g, this.task.title);
				return;
			}
			case 4: {
				UiPainter.drawLowerBackdrop(g);
				// The hint panel is ribbonY tall, and the markup is clipped to that panel so long
				// text cannot overflow it.
				UiPainter.fillRingBox(g, 25, 105, 190, UiPainter.ribbonY, UiResources.getColor(2));
				if (this.description != null) {
					g.setClip(25, 105, 190, UiPainter.ribbonY);
					this.description.paintClipped(g, 30, 109);
				}
				g.setClip(0, 0, 240, 320);
				UiPainter.drawIconAt120(g, 120, 236, 33);
				UiPainter.drawSoftKeysLow(g, (byte) 1, (byte) 2, 12, 80, 216, 160);
				UiPainter.drawHeaderBar(g, 12, 80, 216, 23, "任务寻路提示");
				return;
			}
			case 5: {
				paintList(g);
				String[] s;
				// Tutorial text chosen by subState, wrapped to 100 px and drawn over the normal
				// list.
				if (this.subState == 0) {
					s = GameUtils.wrapTextDefaultFont("按*或#键，切换到可接任务", 100);
				} else {
					s = GameUtils.wrapTextDefaultFont("这里显示您等级，可获取的任务", 100);
				}
				g.setClip(0, 0, 240, 320);
				g.setColor(141793313);
				UiPainter.drawTextPanelAuto(g, 70, 160, 100, s);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected final void handleInput() {
		switch (this.state) {
			case 1: {
				// Key codes 1 and 4 move the highlight through stepCursor with the size of the
				// current tab's list. It returns the new cursor in slot 0 and the new scroll in
				// slot 1, and the boolean picks the direction.
				if (GameCanvas.isKeyPressed(1)) {
					int size = 0;
					switch (this.tab) {
						case 0:
							size = GameManager.getInstance().world.storyTasks.size();
							break;
						case 1:
							size = GameManager.getInstance().world.activityTasks.size();
							break;
						case 2:
							size = GameManager.getInstance().world.acceptableTasks.size();
							break;
						default:
							break;
					}
					final byte[] array = UiPainter.stepCursor(this.cursor, this.scroll, size,
							UiPainter.rowsMidCount, true);
					this.cursor = array[0];
					this.scroll = array[1];
				} else if (GameCanvas.isKeyPressed(4)) {
					int size = 0;
					switch (this.tab) {
						case 0:
							size = GameManager.getInstance().world.storyTasks.size();
							break;
						case 1:
							size = GameManager.getInstance().world.activityTasks.size();
							break;
						case 2:
							size = GameManager.getInstance().world.acceptableTasks.size();
							break;
						default:
							break;
					}
					final byte[] array = UiPainter.stepCursor(this.cursor, this.scroll, size,
							UiPainter.rowsMidCount, false);
					this.cursor = array[0];
					this.scroll = array[1];
				} else if (GameCanvas.isKeyPressed(65536)) {
					// Keys 65536 and 16384 cycle the tab backward and forward through 0..2 with
					// wraparound. For example, going back from 0 gives 2, and going forward from 2
					// gives 0.
					this.scroll = 0;
					this.cursor = 0;
					this.tab = --this.tab < 0 ? 2 : this.tab;
				} else if (GameCanvas.isKeyPressed(16384)) {
					this.scroll = 0;
					this.cursor = 0;
					this.tab = ++this.tab > 2 ? 0 : this.tab;
				} else if (GameCanvas.isKeyPressed(262144)) {
					this.scroll = 0;
					this.cursor = 0;
					UiResources.getInstance().removeWidget(this);
				} else if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
					// For example, scroll 3 and cursor 2 select list entry 5. The size checks
					// below ignore confirm on an empty list or a row past its end.
					this.selectedIndex = this.scroll + this.cursor;
					if (this.tab == 0) {
						final ObjectList list;
						if ((list = GameManager.getInstance().world.storyTasks).size() > this.selectedIndex) {
							final MailSummary mailSummary = (MailSummary) list.get(this.selectedIndex);
							this.selectedTab = 0;
							GameManager.getInstance().connection.sendString552(mailSummary.sender);
						}
					} else if (this.tab == 1) {
						final ObjectList list;
						if ((list = GameManager.getInstance().world.activityTasks).size() > this.selectedIndex) {
							final MailSummary mailSummary = (MailSummary) list.get(this.selectedIndex);
							this.selectedTab = 1;
							GameManager.getInstance().connection.sendString552(mailSummary.sender);
						}
					} else {
						final ObjectList list;
						final MailSummary mailSummary;
						// On the acceptable-task tab, confirm opens a two-item menu (automatic
						// pathing or direct teleport). AcceptableTaskRouteAction handles the
						// choice for this entry.
						if (this.tab == 2
								&& (list = GameManager.getInstance().world.acceptableTasks).size() > this.selectedIndex
								&& (mailSummary = (MailSummary) list.get(this.selectedIndex)) != null) {
							this.selectedTab = 2;
							final SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);
							menu.setItems(new String[] { "1.自动寻路", "2.直接传送" });
							menu.addListener(new AcceptableTaskRouteAction(this, menu, mailSummary));
						}
					}
				}
				if (++this.tick > 1000000) {
					this.tick = 0;
				}
				return;
			}
			case 2: {
				// Key 1 moves focus backward through the cycle label, markup, upper box, label.
				// Inside a scrollable upper box it first decreases descOffset until 0. From the
				// label it skips the markup when it is empty and goes to the upper box only if
				// that box can scroll.
				if (GameCanvas.isKeyPressed(1)) {
					if (this.descFull) {
						if (this.descLines != null && this.descLines.length > UiPainter.visibleCount) {
							if (this.descOffset == 0) {
								this.descScrolling = false;
								this.descFull = false;
								this.description.setCursor(-1);
								break;
							}
							this.descOffset--;
							break;
						}
						this.descScrolling = false;
						this.descFull = false;
						this.description.setCursor(-1);
						break;
					}
					if (this.descScrolling) {
						this.descScrolling = false;
						this.descFull = true;
						this.description.setCursor(-1);
						break;
					}
					if (this.description.getLength() > 0) {
						this.descScrolling = true;
						this.descFull = false;
						this.description.setCursor(0);
						break;
					}
					if (this.descLines != null && this.descLines.length > UiPainter.visibleCount) {
						this.descScrolling = false;
						this.descFull = true;
						this.description.setCursor(-1);
						break;
					}
				} else if (GameCanvas.isKeyPressed(4)) {
					// Key 4 moves focus forward through upper box, markup, label, upper box. In a
					// scrollable upper box it raises descOffset until the last page, resets it to
					// 0 and then leaves. For example, with 10 lines and visibleCount 6 the offset
					// goes 0 to 4 before the next press moves on. An empty markup is skipped in
					// favour of the label.
					if (this.descFull) {
						if (this.descLines != null && this.descLines.length > UiPainter.visibleCount) {
							if (this.descOffset >= this.descLines.length - UiPainter.visibleCount) {
								this.descOffset = 0;
								if (this.description.getLength() > 0) {
									this.descScrolling = true;
									this.descFull = false;
									this.description.setCursor(0);
									break;
								}
								this.descScrolling = false;
								this.descFull = false;
								this.description.setCursor(-1);
								break;
							}
							this.descOffset++;
							break;
						}
						if (this.description.getLength() > 0) {
							this.descScrolling = true;
							this.descFull = false;
							this.description.setCursor(0);
							break;
						}
						this.descScrolling = false;
						this.descFull = false;
						this.description.setCursor(-1);
						break;
					}
					if (this.descScrolling) {
						this.descScrolling = false;
						this.descFull = false;
						this.description.setCursor(-1);
						break;
					}
					if (this.descLines != null && this.descLines.length > UiPainter.visibleCount) {
						this.descScrolling = false;
						this.descFull = true;
						this.description.setCursor(-1);
						break;
					}
				} else if (GameCanvas.isKeyPressed(8)) {
					// Keys 8 and 2 page the markup text only while it has focus.
					if (!this.descFull && this.descScrolling) {
						this.description.pageUp();
						break;
					}
				} else if (GameCanvas.isKeyPressed(2)) {
					if (!this.descFull && this.descScrolling) {
						this.description.pageDown();
						break;
					}
				} else {
					if (GameCanvas.isKeyPressed(262144)) {
						this.setState(1);
						break;
					}
					// Confirm is ignored while the upper box has focus. On the abandon label it
					// opens a confirmation dialog whose answer goes to SendStringAction, and a
					// successful reply later removes that dialog in onAbandonResult.
					if ((GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)
							|| GameCanvas.isKeyPressed(256)) && !this.descFull) {
						if (!this.descScrolling) {
							final MessageDialog dialog = (MessageDialog) UiResources.getInstance().createWidget(102);
							TaskScreen.confirmDialog = dialog;
							final String s = "确认放弃此任务?";
							dialog.show("提示", s);
							TaskScreen.confirmDialog.centerOnScreen();
							TaskScreen.confirmDialog.addListener(new SendStringAction(this));
							break;
						}
						// With the markup focused, only an entry whose character at the cursor is
						// 'n' opens the route menu. Widget 501 is removed first if it is open, and
						// choice holds the position for TaskTargetRouteAction.
						this.choice = this.description.getCursor();
						if (this.choice > -1 && this.description.getChars()[this.choice] == 'n') {
							final MainMenu mainMenu;
							if ((mainMenu = (MainMenu) UiResources.getInstance().findWidgetById(501)) != null) {
								UiResources.getInstance().removeWidget(mainMenu);
							}
							final SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);
							menu.setItems(new String[] { "1.自动寻路", "2.直接传送" });
							menu.addListener(new TaskTargetRouteAction(this, menu));
						}
					}
				}
				return;
			}
			case 3: {
				if (GameCanvas.isKeyPressed(1)) {
					// Steps the body text back one line, clamped at 0.
					this.listOffset = --this.listOffset < 0 ? 0 : this.listOffset;
					break;
				}
				if (GameCanvas.isKeyPressed(4)) {
					// Steps forward, then undoes the step if it passes the last full page. For
					// example, with 8 lines and visibleCount 6 the offset stops at 2. When the
					// text fits on one page the offset stays at 0.
					if (++this.listOffset > this.listEntries.length - UiPainter.visibleCount) {
						this.listOffset = this.listOffset - 1;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(262144)) {
					UiResources.getInstance().removeWidget(this);
					break;
				}
				if (GameCanvas.isKeyPressed(131072) || GameCanvas.isKeyPressed(8192)) {
					// Kind 0 accepts the task (506) and kind 2 hands it in (554). Other kinds ignore
					// confirm.
					if (this.task.kind == 0) {
						GameManager.getInstance().connection.sendString506(this.task.sender);
						break;
					}
					if (this.task.kind == 2) {
						GameManager.getInstance().connection.sendString554(this.task.sender);
					}
				}
				return;
			}
			case 4: {
				// Keys other than confirm close the hint, or scroll the markup up with keys 1 and
				// 8 and down with keys 4 and 2.
				if (!GameCanvas.isKeyPressed(131072) && !GameCanvas.isKeyPressed(8192)
						&& !GameCanvas.isKeyPressed(256)) {
					if (GameCanvas.isKeyPressed(262144)) {
						UiResources.getInstance().removeWidget(this);
						break;
					}
					if (GameCanvas.isKeyPressed(1) || GameCanvas.isKeyPressed(8)) {
						this.description.scrollUp();
						break;
					}
					if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(2)) {
						this.description.scrollDown();
					}
				} else {
					// On confirm, only a cursor resting on an 'n' character opens the route menu,
					// which UseItemAction handles.
					this.choice = this.description.getCursor();
					if (this.description.getChars()[this.choice] == 'n') {
						final SelectMenu menu = (SelectMenu) UiResources.getInstance().createWidget(104);
						menu.setItems(new String[] { "1.自动寻路", "2.直接传送" });
						menu.addListener(new UseItemAction(this, menu));
						break;
					}
				}
				return;
			}
			case 5: {
				// Switching tabs works only while the tutorial is on its first step. Reaching tab
				// 2 by either direction, for example going back once from tab 0, moves it to the
				// second step.
				if (this.subState == 0) {
					if (GameCanvas.isKeyPressed(65536)) {
						this.scroll = 0;
						this.cursor = 0;
						this.tab = --this.tab < 0 ? 2 : this.tab;
					} else if (GameCanvas.isKeyPressed(16384)) {
						this.scroll = 0;
						this.cursor = 0;
						this.tab = ++this.tab > 2 ? 0 : this.tab;
					}
					if (this.tab == 2) {
						this.subState = 1;
						return;
					}
					break;
				}
				if (GameCanvas.isKeyPressed(262144)) {
					this.close();
				}
				break;
			}
			default:
				break;
		}
	}

	private void paintList(final Graphics g) {
		g.setClip(0, 0, 240, 320);
		UiPainter.drawBackdrop(g);
		UiPainter.drawRingsOnly(g, 25, 59, 183, UiPainter.listBoxHeight);
		// Draws three 50 px tabs at x = 45, 95 and 145. The selected one is filled and framed, and
		// each icon is drawn with anchor 3 (horizontal and vertical centre) at the middle of its
		// tab.
		for (int i = 0; i <= 2; i++) {
			final int n = 45 + i * 50;
			g.setClip(n, 37, 50, 22);
			if (i == this.tab) {
				UiPainter.drawColoredBox(g, n, 37, 50, 22, true);
				UiPainter.drawFrameCorners(g, n, 37, 50, 22);
			} else {
				UiPainter.drawColoredBox(g, n, 37, 50, 22, false);
			}
			switch (i) {
				case 0:
					g.drawImage(this.storeIcon, n + 25, 48, 3);
					break;
				case 1:
					g.drawImage(this.actionIcon, n + 25, 48, 3);
					break;
				case 2:
					g.drawImage(this.acceptIcon, n + 25, 48, 3);
					break;
				default:
					break;
			}
		}
		UiPainter.drawArrowPair(g, 45, 37, 150, true, true);
		g.setClip(0, 0, 240, 320);
		// Fills up to rowsMidCount rows starting at list index scroll, stopping at the list's end.
		// Each row shows the title and then, 3 px to its right, statusLabels[kind] in
		// statusColors[kind].
		for (int j = 0; j < UiPainter.rowsMidCount; j++) {
			final ObjectList list;
			if ((list = this.currentList()) != null && list.size() > 0) {
				if (this.scroll + j < list.size()) {
					final MailSummary mailSummary = (MailSummary) list.get(this.scroll + j);
					// The clip runs from the list top down to the bottom of row j, so each row's
					// text is cut at its own lower edge.
					g.setClip(25, 59, 171, UiPainter.lineHeight + j * UiPainter.lineHeight);
					// vertically centre the text inside the row
					final int y = 59 + j * UiPainter.lineHeight
							+ (UiPainter.lineHeight - GameCanvas.font.getHeight() >> 1) + 1;
					final int x = 31;
					g.setColor(UiResources.getColor(5));
					g.drawString(mailSummary.title, x, y, 20);
					g.setColor(mailSummary.statusColors[mailSummary.kind]);
					g.drawString(mailSummary.statusLabels[mailSummary.kind],
							x + GameCanvas.font.stringWidth(mailSummary.title) + 3, y, 20);
				}
			}
			g.setClip(0, 0, 240, 320);
		}
		final ObjectList list2;
		// The selector frame follows cursor, which is relative to the window, and is drawn only
		// when the list has entries.
		if ((list2 = this.currentList()) != null && list2.size() > 0) {
			UiPainter.drawSelectorFrame(g, 25, 59 + this.cursor * UiPainter.lineHeight + 2,
					183, GameCanvas.fontHeight + 2);
		}
		final ObjectList list3;
		if ((list3 = this.currentList()) != null && list3.size() > 1) {
			// Scroll position is the absolute index as a percentage of the last index. For
			// example, entry 3 of 7 gives 3 * 100 / 6 = 50. The bar needs at least two entries to
			// avoid dividing by zero, so shorter lists pass -1 instead.
			UiPainter.drawScrollBar(g, 211, 59, UiPainter.contentHeight,
					(this.scroll + this.cursor) * 100 / (list3.size() - 1));
		} else {
			UiPainter.drawScrollBar(g, 211, 59, UiPainter.contentHeight, -1);
		}
		UiPainter.drawSoftKeys(g, (byte) 3, (byte) 2);
		UiPainter.drawTopBanner(g, "任务列表");
	}

	/**
	 * Maps the tab to its list in world. It returns null for any other tab value, and paintList
	 * checks for that before use.
	 */
	private ObjectList currentList() {
		switch (this.tab) {
			case 0:
				return GameManager.getInstance().world.storyTasks;
			case 1:
				return GameManager.getInstance().world.activityTasks;
			case 2:
				return GameManager.getInstance().world.acceptableTasks;
			default:
				return null;
		}
	}

	/**
	 * Builds one string of sections for the upper box: the stripped body, a reward heading,
	 * experience, money, item rewards, reputation rewards and finally task.label. Each section
	 * ends with backtickMarker, and the whole string is wrapped to 177 px, breaking at '`'.
	 */
	private void buildProgressInfo() {
		this.title = this.task.title;
		final String s = new StringBuffer().append(MarkupText.stripMarkup(this.task.body))
				.append(MarkupText.backtickMarker).toString();
		final String s1 = new StringBuffer().append(s).append("奖励:")
				.append(MarkupText.backtickMarker).toString();
		final String s2 = new StringBuffer().append(s1).append("经验:").append(this.task.exp)
				.append(MarkupText.backtickMarker).toString();
		// splitId breaks the money into three parts shown as gold, silver and copper. Parts that
		// are 0 are left out, so zero money leaves only the heading.
		final short[] splitId = PlayerRole.splitId(this.task.money);
		String s3 = "";
		if (splitId[0] > 0) {
			s3 = new StringBuffer().append(s3).append(splitId[0]).append("金").toString();
		}
		if (splitId[1] > 0) {
			s3 = new StringBuffer().append(s3).append(splitId[1]).append("银").toString();
		}
		if (splitId[2] > 0) {
			s3 = new StringBuffer().append(s3).append(splitId[2]).append("铜").toString();
		}
		String s4 = new StringBuffer().append(s2).append("金钱:").append(s3)
				.append(MarkupText.backtickMarker).toString();
		if (this.task.itemNames != null && this.task.itemNames.length > 0) {
			// Item rewards are listed as name x count, separated by commas, with the section
			// marker after the last one. itemNames and itemCounts are parallel arrays of equal
			// length from onProgressResult.
			for (byte b = 0; b < this.task.itemNames.length; b++) {
				s4 = new StringBuffer().append(s4).append(this.task.itemNames[b]).append("x")
						.append(this.task.itemCounts[b])
						.append(b == this.task.itemNames.length - 1 ? MarkupText.backtickMarker : ",")
						.toString();
			}
		}
		if (this.task.itemKeys != null && this.task.itemKeys.length > 0) {
			s4 = new StringBuffer().append(s4).append("声望:").append(MarkupText.backtickMarker).toString();
			for (byte b = 0; b < this.task.itemKeys.length; b++) {
				s4 = new StringBuffer().append(s4).append(this.task.itemKeys[b]).append("x")
						.append(this.task.itemAmounts[b])
						.append(b == this.task.itemKeys.length - 1 ? MarkupText.backtickMarker : ",")
						.toString();
			}
		}
		this.descLines = GameUtils.wrapTextBySeparator(
				new StringBuffer().append(s4).append(this.task.label).toString(), GameCanvas.font, '`', 177);
		this.description = null;
		// The lower box shows task.address as markup in a 177 by 68 area. Focus starts on it when
		// it has content, and otherwise on the abandon label, because descFull is cleared.
		this.description = MarkupText.create(this.task.address, 177, 68);
		this.choice = 0;
		this.descFull = false;
		if (this.description.getLength() > 0) {
			this.descScrolling = true;
			return;
		}
		this.descScrolling = false;
	}

	private void buildDetailInfo() {
		this.title = this.task.title;
		this.choice = 0;
		this.listEntries = GameUtils.wrapTextBySeparator(MarkupText.stripMarkup(this.task.body),
				GameCanvas.font, '`', 177);
		this.listOffset = 0;
		// The array size relies on onDetailResult setting priority to 2 + item count + reputation
		// count, so the indexes written below end exactly at the last slot. For example, 1 item
		// and 2 reputation rewards give 5 lines: experience, money, 1 item and 2 reputation.
		this.infoLines = new String[this.task.priority];
		this.infoLines[0] = new StringBuffer().append("奖励经验 : ").append(this.task.exp).toString();
		final short[] splitId = PlayerRole.splitId(this.task.money);
		String str = "奖励金钱 : ";
		if (splitId[0] > 0) {
			str = new StringBuffer().append(str).append(splitId[0]).append("金").toString();
		}
		if (splitId[1] > 0) {
			str = new StringBuffer().append(str).append(splitId[1]).append("银").toString();
		}
		if (splitId[2] > 0) {
			str = new StringBuffer().append(str).append(splitId[2]).append("铜").toString();
		}
		this.infoLines[1] = str;
		int i = 2;
		if (this.task.itemNames != null) {
			for (byte b = 0; b < this.task.itemNames.length; b++) {
				this.infoLines[i] = new StringBuffer().append("奖励道具 : ").append(this.task.itemNames[b])
						.append(" * ").append(this.task.itemCounts[b]).toString();
				i++;
			}
		}
		if (this.task.itemKeys != null) {
			for (byte b = 0; b < this.task.itemKeys.length; b++) {
				this.infoLines[i] = new StringBuffer().append("奖励声望 : ").append(this.task.itemKeys[b])
						.append(" * ").append(this.task.itemAmounts[b]).toString();
				i++;
			}
		}
	}

	public final void onAbandonResult(final DataInputStream dataInputStream) throws IOException {
		// Every reply begins with a status short and a message. Status 1 is success, and any other
		// value shows the message in dialog type 0.
		final short short1 = dataInputStream.readShort();
		final String utf = dataInputStream.readUTF();
		if (short1 == 1) {
			new StringBuffer().append("放弃任务 : ").append(short1).append(" : ").append(utf).toString();
			// A non-empty message is shown on success. The entry is then removed from the list it
			// was confirmed in, movement and the route are reset, the screen returns to the list,
			// and the confirmation dialog is closed.
			if (!utf.equals("")) {
				GameManager.getInstance().showDialog(2, utf);
			}
			if (this.selectedTab == 0) {
				GameManager.getInstance().world.storyTasks.removeAt(this.selectedIndex);
			} else if (this.selectedTab == 1) {
				GameManager.getInstance().world.activityTasks.removeAt(this.selectedIndex);
			}
			GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
			GameManager.getInstance().world.clearRoute();
			this.setState(1);
			UiResources.getInstance().removeWidget(TaskScreen.confirmDialog);
			return;
		}
		new StringBuffer().append("放弃失败  : ").append(utf).toString();
		GameManager.getInstance().showDialog(0, utf);
	}

	public final void onCompleteResult(final DataInputStream dataInputStream) throws IOException {
		final short short1 = dataInputStream.readShort();
		final String utf = dataInputStream.readUTF();
		if (short1 == 1) {
			new StringBuffer().append("完成任务 : ").append(short1).append(" : msg : ").append(utf).toString();
			// Only a success reply carries the money and experience ints after the message, and
			// they are read here to consume them.
			final int int1 = dataInputStream.readInt();
			final int int2 = dataInputStream.readInt();
			new StringBuffer().append("获得金钱 : ").append(int1).toString();
			new StringBuffer().append("获得经验 : ").append(int2).toString();
			GameManager.getInstance().showDialog(2,
					new StringBuffer().append(this.task.title).append("完成!").toString());
			new StringBuffer().append("任务ID : ").append(this.task.sender).toString();
			// The entry is found by sender in storyTasks for state 0 and in activityTasks otherwise.
			// Only the first match is removed.
			if (this.task.state == 0) {
				final ObjectList storyTasks = GameManager.getInstance().world.storyTasks;
				for (int i = 0; i < storyTasks.size(); i++) {
					if (((MailSummary) storyTasks.get(i)).sender.equals(this.task.sender)) {
						GameManager.getInstance().world.storyTasks.removeAt(i);
						break;
					}
				}
			} else {
				final ObjectList activityTasks = GameManager.getInstance().world.activityTasks;
				for (int j = 0; j < activityTasks.size(); j++) {
					if (((MailSummary) activityTasks.get(j)).sender.equals(this.task.sender)) {
						GameManager.getInstance().world.activityTasks.removeAt(j);
						break;
					}
				}
			}
			// After the entry is removed, the cursor resets to the first row and both this screen
			// and the skillData widget are closed.
			this.cursor = 0;
			UiResources.getInstance().removeWidget(this);
			UiResources.getInstance().removeWidget(GameManager.getInstance().skillData);
			return;
		}
		new StringBuffer().append("完成任务失败  : ").append(utf).toString();
		GameManager.getInstance().showDialog(0, utf);
	}

	public final void onAcceptResult(final DataInputStream dataInputStream) throws IOException {
		final short short1 = dataInputStream.readShort();
		final String utf = dataInputStream.readUTF();
		if (short1 == 1) {
			new StringBuffer().append("接受任务 : ").append(short1).append(" : ").append(utf).toString();
			// Adds a new entry holding only the title, state and sender copied from task, so the
			// accepted task shows in the list at once. State 0 puts it in storyTasks and any other
			// state in activityTasks.
			final MailSummary mailSummary2 = new MailSummary();
			mailSummary2.title = this.task.title;
			mailSummary2.state = this.task.state;
			mailSummary2.sender = this.task.sender;
			if (mailSummary2.state == 0) {
				GameManager.getInstance().world.storyTasks.add(mailSummary2);
			} else {
				GameManager.getInstance().world.activityTasks.add(mailSummary2);
			}
			UiResources.getInstance().removeWidget(this);
			UiResources.getInstance().removeWidget(GameManager.getInstance().skillData);
			GameManager.getInstance().showDialog(2, "接受任务 : " + mailSummary2.title + "!");
			return;
		}
		new StringBuffer().append("接受任务失败  : ").append(utf).toString();
		GameManager.getInstance().showDialog(0, utf);
	}

	public final void onDetailResult(final DataInputStream dataInputStream) throws IOException {
		final short short1 = dataInputStream.readShort();
		final String utf = dataInputStream.readUTF();
		if (short1 == 1) {
			// Success replies carry, in order: sender key, title, state byte, id int, flag byte,
			// kind byte, body, experience and money.
			this.task = new MailSummary();
			this.task.sender = dataInputStream.readUTF();
			this.task.title = dataInputStream.readUTF();
			this.task.state = dataInputStream.readByte();
			this.task.id = dataInputStream.readInt();
			this.task.flag = dataInputStream.readByte();
			this.task.kind = dataInputStream.readByte();
			this.task.body = dataInputStream.readUTF();
			this.task.exp = dataInputStream.readInt();
			this.task.money = dataInputStream.readInt();
			new StringBuffer().append("任务状态: ").append(this.task.kind).toString();
			new StringBuffer().append("任务key: ").append(this.task.sender).toString();
			new StringBuffer().append("任务名称: ").append(this.task.title).toString();
			new StringBuffer().append("任务类型: ").append(this.task.state).toString();
			new StringBuffer().append("任务等级: ").append(this.task.id).toString();
			new StringBuffer().append("任务难度等级: ").append(this.task.flag).toString();
			new StringBuffer().append("任务描述: ").append(this.task.body).toString();
			new StringBuffer().append("任务奖励经验数值: ").append(this.task.exp).toString();
			new StringBuffer().append("任务奖励金钱数值: ").append(this.task.money).toString();
			// two fixed lines (experience and money) plus one line per reward
			this.task.priority = 2;
			// Each reward list is a byte count followed by that many UTF and int pairs. A negative
			// count makes the array allocation throw.
			final byte byte1 = dataInputStream.readByte();
			this.task.priority += byte1;
			new StringBuffer().append("任务奖励道具列表长度 : ").append(byte1).toString();
			this.task.itemNames = new String[byte1];
			this.task.itemCounts = new int[byte1];
			for (byte b = 0; b < byte1; b++) {
				this.task.itemNames[b] = dataInputStream.readUTF();
				this.task.itemCounts[b] = dataInputStream.readInt();
				new StringBuffer().append("任务奖励道具id").append(b).append(" : ")
						.append(this.task.itemNames[b]).toString();
				new StringBuffer().append("任务奖励道具数量").append(b).append(" : ")
						.append(this.task.itemCounts[b]).toString();
			}
			final byte byte2 = dataInputStream.readByte();
			this.task.priority += byte2;
			new StringBuffer().append("任务奖励声望列表长度 : ").append(byte2).toString();
			this.task.itemKeys = new String[byte2];
			this.task.itemAmounts = new int[byte2];
			for (byte b = 0; b < byte2; b++) {
				this.task.itemKeys[b] = dataInputStream.readUTF();
				this.task.itemAmounts[b] = dataInputStream.readInt();
				new StringBuffer().append("任务奖励声望目标id: ").append(b).append(" : ")
						.append(this.task.itemKeys[b]).toString();
				new StringBuffer().append("任务奖励声望数值: ").append(b).append(" : ")
						.append(this.task.itemAmounts[b]).toString();
			}
			this.buildDetailInfo();
			this.setState(3);
			// Adds this screen only if widget 901 is not already open, so it is never added twice.
			// On failure, widget 103 is removed if present.
			if (UiResources.getInstance().findWidgetById(901) == null) {
				UiResources.getInstance().addWidget(this);
			}
			return;
		}
		final BaseScreen base;
		if ((base = UiResources.getInstance().findWidgetById(103)) != null) {
			UiResources.getInstance().removeWidget(base);
		}
		new StringBuffer().append("读取NPC任务详细信息失败 : ").append(utf).toString();
		GameManager.getInstance().showDialog(0, utf);
	}

	public final void onProgressResult(final DataInputStream dataInputStream) throws IOException {
		final short short1 = dataInputStream.readShort();
		final String utf = dataInputStream.readUTF();
		if (short1 == 1) {
			final String utf2 = dataInputStream.readUTF();
			final byte byte1 = dataInputStream.readByte();
			// The selected list entry supplies kind and sender, which this reply does not carry.
			// The reply gives title, state, id, flag, body, address, label, experience, money and
			// the two reward lists.
			MailSummary mailSummary2 = null;
			if (this.selectedTab == 0) {
				mailSummary2 = (MailSummary) GameManager.getInstance().world.storyTasks.get(this.selectedIndex);
			} else if (this.selectedTab == 1) {
				mailSummary2 = (MailSummary) GameManager.getInstance().world.activityTasks.get(this.selectedIndex);
			}
			this.task = new MailSummary();
			this.task.kind = mailSummary2.kind;
			this.task.sender = mailSummary2.sender;
			this.task.title = utf2;
			this.task.state = byte1;
			this.task.id = dataInputStream.readInt();
			this.task.flag = dataInputStream.readByte();
			this.task.body = dataInputStream.readUTF();
			this.task.address = dataInputStream.readUTF();
			this.task.label = dataInputStream.readUTF();
			this.task.exp = dataInputStream.readInt();
			this.task.money = dataInputStream.readInt();
			new StringBuffer().append("任务名称: ").append(this.task.title).toString();
			new StringBuffer().append("任务类型: ").append(this.task.state).toString();
			new StringBuffer().append("任务等级: ").append(this.task.id).toString();
			new StringBuffer().append("任务难度等级: ").append(this.task.flag).toString();
			new StringBuffer().append("任务描述: ").append(this.task.body).toString();
			new StringBuffer().append("任务寻路提示: ").append(this.task.address).toString();
			new StringBuffer().append("任务进度 : ").append(this.task.label).toString();
			new StringBuffer().append("任务奖励经验数值: ").append(this.task.exp).toString();
			new StringBuffer().append("任务奖励金钱数值: ").append(this.task.money).toString();
			this.task.priority = 4;
			final byte byte2 = dataInputStream.readByte();
			new StringBuffer().append("任务奖励道具列表长度 : ").append(byte2).toString();
			this.task.itemNames = new String[byte2];
			this.task.itemCounts = new int[byte2];
			for (byte b = 0; b < byte2; b++) {
				this.task.itemNames[b] = dataInputStream.readUTF();
				this.task.priority++;
				this.task.itemCounts[b] = dataInputStream.readInt();
				this.task.priority++;
				new StringBuffer().append("任务奖励道具id: ").append(b).append(" : ")
						.append(this.task.itemNames[b]).toString();
				new StringBuffer().append("任务奖励道具数量: ").append(b).append(" : ")
						.append(this.task.itemCounts[b]).toString();
			}
			final byte byte3 = dataInputStream.readByte();
			new StringBuffer().append("任务奖励声望列表长度 : ").append(byte3).toString();
			this.task.itemKeys = new String[byte3];
			this.task.itemAmounts = new int[byte3];
			for (byte b = 0; b < byte3; b++) {
				this.task.itemKeys[b] = dataInputStream.readUTF();
				this.task.priority++;
				this.task.itemAmounts[b] = dataInputStream.readInt();
				this.task.priority++;
				new StringBuffer().append("任务奖励声望目标id: ").append(b).append(" : ")
						.append(this.task.itemKeys[b]).toString();
				new StringBuffer().append("任务奖励声望数值: ").append(b).append(" : ")
						.append(this.task.itemAmounts[b]).toString();
			}
			this.buildProgressInfo();
			this.setState(2);
			return;
		}
		new StringBuffer().append("读取任务详细信息失败 : ").append(utf).toString();
		GameManager.getInstance().showDialog(0, utf);
	}

	public final void onPlayerListResult(final DataInputStream dataInputStream) throws IOException {
		final short short1 = dataInputStream.readShort();
		final String utf = dataInputStream.readUTF();
		if (short1 == 1) {
			// The reply has three sections, each a byte count followed by entries. Each list is
			// cleared before it is refilled, so entries missing from the reply do not survive.
			final PlayerRole world = GameManager.getInstance().world;
			final byte byte1 = dataInputStream.readByte();
			new StringBuffer().append("剧情任务长度 : ").append(byte1).toString();
			world.storyTasks.clear();
			for (byte b = 0; b < byte1; b++) {
				final MailSummary mailSummary = new MailSummary();
				// The second argument gives readFrom the list the entry belongs to: 0 for
				// storyTasks and 1 for activityTasks.
				mailSummary.readFrom(dataInputStream, (byte) 0);
				world.storyTasks.add(mailSummary);
				new StringBuffer().append("创建一个剧情 : ").append(mailSummary.title).append(" : ")
						.append(mailSummary.sender).append(" : ").append(mailSummary.kind).toString();
			}
			final byte byte2 = dataInputStream.readByte();
			new StringBuffer().append("活动任务长度 : ").append(byte2).toString();
			world.activityTasks.clear();
			for (byte b = 0; b < byte2; b++) {
				final MailSummary mailSummary = new MailSummary();
				mailSummary.readFrom(dataInputStream, (byte) 1);
				new StringBuffer().append("创建一个活动 : ").append(mailSummary.title).append(" : ")
						.append(mailSummary.sender).append(" : ").append(mailSummary.kind).toString();
				world.activityTasks.add(mailSummary);
			}
			final byte byte3 = dataInputStream.readByte();
			new StringBuffer().append("可接任务长度 : ").append(byte3).toString();
			world.acceptableTasks.clear();
			// Acceptable entries are parsed inline rather than with readFrom, and their state is
			// forced to 2.
			for (byte b = 0; b < byte3; b++) {
				final MailSummary mailSummary = new MailSummary();
				mailSummary.title = dataInputStream.readUTF();
				mailSummary.sender = dataInputStream.readUTF();
				mailSummary.kind = dataInputStream.readByte();
				mailSummary.id = dataInputStream.readInt();
				mailSummary.state = 2;
				mailSummary.flag = dataInputStream.readByte();
				mailSummary.note = dataInputStream.readUTF();
				new StringBuffer().append("创建一个可接 : ").append(mailSummary.title).append(" : ")
						.append(mailSummary.sender).append(" : ").append(mailSummary.kind).toString();
				world.acceptableTasks.add(mailSummary);
			}
			// Resets to the first tab and row before showing the list.
			this.tab = 0;
			this.cursor = 0;
			this.scroll = 0;
			UiResources.getInstance().addWidget(GameManager.getInstance().taskScreen);
			this.setState(1);
			return;
		}
		new StringBuffer().append("读取玩家任务列表失败 : ").append(utf).toString();
		GameManager.getInstance().showDialog(0, utf);
	}

	/**
	 * The hint opens state 4 only when it contains markup with at least one 'n' entry. In every
	 * other case the screen is removed.
	 *
	 * Reply 512 (the answer of a guide page's 'm' link): UTF markup.
	 */
	public final void onHintResult(final DataInputStream dataInputStream) throws IOException {
		this.hintText = dataInputStream.readUTF();
		new StringBuffer().append("任务寻路提示 : ").append(this.hintText).toString();
		this.description = null;
		if (MarkupText.hasMarkup(this.hintText)) {
			this.description = MarkupText.create(this.hintText, 184, UiPainter.hintPanelHeight);
			if (this.description.getLength() != 0) {
				// The first 'n' character found opens the hint in state 4. It removes widgets
				// above, adds the task screen and stops the player's movement.
				for (int i = 0; i < this.description.getChars().length; i++) {
					if (this.description.getChars()[i] == 'n') {
						this.choice = 0;
						this.setState(4);
						UiResources.getInstance().removeWidgetsAbove();
						UiResources.getInstance().addWidget(GameManager.getInstance().taskScreen);
						GameManager.getInstance().world.resetMove(GameManager.getInstance().world.direction);
						return;
					}
				}
			}
		}
		UiResources.getInstance().removeWidget(this);
	}

	/**
	 * A type of 0 updates storyTasks and 1 updates activityTasks. Any other type, or a sender that is
	 * not found, changes nothing. Only the first matching entry gets the new kind.
	 *
	 * Reply 566 (chosen): UTF task key, byte list (0 story, 1 activity), byte new kind.
	 */
	public static void onStatusUpdate(final DataInputStream dataInputStream) throws IOException {
		final String utf = dataInputStream.readUTF();
		final byte byte1 = dataInputStream.readByte();
		final byte byte2 = dataInputStream.readByte();
		new StringBuffer().append("更新任务状态 : ").append(utf).append(" : ").append(byte1)
				.append(" : ").append(byte2).toString();
		ObjectList list = null;
		if (byte1 == 0) {
			list = GameManager.getInstance().world.storyTasks;
		} else if (byte1 == 1) {
			list = GameManager.getInstance().world.activityTasks;
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				final MailSummary mailSummary;
				if ((mailSummary = (MailSummary) list.get(i)).sender.equals(utf)) {
					mailSummary.kind = byte2;
					return;
				}
			}
		}
	}

	/**
	 * Gives outside code read access to the markup text that the route menus work from.
	 */
	static MarkupText getDescription(final TaskScreen screen) {
		return screen.description;
	}

	/**
	 * Gives outside code read access to the position in the markup that was set just before a
	 * route menu opened.
	 */
	static int getChoice(final TaskScreen screen) {
		return screen.choice;
	}
}
