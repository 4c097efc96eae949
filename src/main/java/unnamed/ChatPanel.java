/*
 * Chat log viewer with seven channel tabs. It copies the world chat log into allMessages, filters
 * it for the selected tab into visibleMessages (newest first), and draws that list in a clipped,
 * scrollable box with a selection highlight and a scroll bar. The inherited state field holds the
 * tab number 1–7. selectTab changes it, rebuilds the list and resets scrolling. handleInput moves
 * the selection, switches tabs, opens a menu for the selected message, or opens channel input.
 * refresh() reloads an open panel found by widget id 507.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.zalvetor.engine.GameCanvas;
import com.zalvetor.engine.GameManager;

public final class ChatPanel extends BaseScreen {
	/**
	 * Set from UiPainter.smallPad; used to round viewHeight down to a multiple of it.
	 */
	private final int tabCount;
	private Image[] tabIcons;
	private ChatMessage[] allMessages;
	private ChatMessage[] visibleMessages;
	/**
	 * Tab number shown in the leftmost slot. rebuildVisible keeps state within firstTab to
	 * firstTab+6.
	 */
	private int firstTab;
	/**
	 * Pixel offset added to message positions. It stays zero or negative, because scrollTo only
	 * raises it while the selected message's top is negative.
	 */
	private int scrollOffset;
	/**
	 * Value from 0 to 100 for the scroll bar, set in scrollTo.
	 */
	private int scrollPercent;
	private int viewHeight;
	private int panelHeight;
	private int contentLeft;
	private int titleLeft;
	private int contentTop;
	private int listTop;
	private int tabGap;
	private int tabWidth;

	public ChatPanel(int id) {
		super(id);
		this.tabCount = UiPainter.smallPad;
		this.firstTab = 1;
		this.tabGap = 1;
		// Integer division gives (216 - 6) / 7 = 30.
		this.tabWidth = (216 - this.tabGap * 6) / 7;
		this.setBounds(12, 12, 216, 285);
		loadMessages();
		// panelHeight is the list frame's height. viewHeight is that height minus 6 for the
		// 3-pixel inset on each side, then rounded down to a multiple of tabCount.
		this.viewHeight = (this.panelHeight = UiPainter.listHeight - 25) - 6;
		this.viewHeight = this.viewHeight / this.tabCount * this.tabCount;
		this.tabIcons = new Image[7];
		int tagWidth = UiResources.chatTagImage.getWidth() / 7;
		int tagHeight = UiResources.chatTagImage.getHeight();
		for (int i = 0; i < this.tabIcons.length; i++) {
			// Cuts chatTagImage into seven equal-width columns, one icon per tab in tab order.
			this.tabIcons[i] = Image.createImage(UiResources.chatTagImage, i * tagWidth, 0, tagWidth, tagHeight, 0);
		}
		// Centres the tab row. With the default sizes this is (216 - (7*30 + 6*1)) >> 1 = 0.
		this.contentLeft = 216 - (7 * this.tabWidth + 6 * this.tabGap) >> 1;
		this.titleLeft = this.contentLeft - UiResources.arrowImage.getWidth() - 2;
		UiResources.arrowImage.getWidth();
		this.contentTop = UiPainter.headerHeight;
		// The list starts 25 pixels below the tab top: 22 for the tab height plus 3 for spacing.
		this.listTop = this.contentTop + 22 + 3;
		// state starts at 0, so this always rebuilds the list. selectedIndex then starts at 0
		// whether or not there are messages; the reset below keeps it so.
		this.selectTab(1);
		this.selectedIndex = 0;
	}

	/**
	 * Copies the world chat log Vector into an array. A null or empty log leaves allMessages null,
	 * which rebuildVisible treats as no messages. Because the array is a snapshot, later log
	 * entries show only after refresh().
	 */
	private void loadMessages() {
		Vector messages;
		if ((messages = GameManager.getInstance().world.chatLog) == null) {
			this.allMessages = null;
			return;
		}
		int size;
		if ((size = messages.size()) == 0) {
			this.allMessages = null;
			return;
		}
		this.allMessages = new ChatMessage[size];
		for (int i = 0; i < size; ++i) {
			this.allMessages[i] = (ChatMessage) messages.elementAt(i);
		}
	}

	/**
	 * Does nothing when no widget with id 507 is open. Otherwise it reloads and refilters, but
	 * leaves selectedIndex and scrollOffset unchanged.
	 */
	public static void refresh() {
		ChatPanel panel;
		if ((panel = (ChatPanel) UiResources.getInstance()
				.findWidgetById(507)) == null) {
			return;
		}
		panel.loadMessages();
		panel.rebuildVisible();
	}

	/**
	 * Keys are checked in a fixed order and only the first match acts. For example, key 1 held
	 * together with key 16 moves the selection without switching tabs.
	 */
	protected final void handleInput() {
		if (GameCanvas.isKeyPressed(1)) {
			if (this.visibleMessages == null) {
				return;
			}
			// At index 0, scrollTo(0) still runs, which recomputes scrollPercent and resets the
			// offset to 0.
			if (this.selectedIndex == 0) {
				this.scrollTo(0);
				return;
			}
			this.scrollTo(this.selectedIndex - 1);
			return;
		} else if (GameCanvas.isKeyPressed(4)) {
			if (this.visibleMessages == null) {
				return;
			}
			// At the last index this keeps the selection and only re-clamps the offset.
			if (this.selectedIndex >= this.visibleMessages.length - 1) {
				this.scrollTo(this.visibleMessages.length - 1);
				return;
			}
			this.scrollTo(this.selectedIndex + 1);
			return;
		} else {
			// Keys 65536 and 16384 end handling here without any action.
			if (GameCanvas.isKeyPressed(65536)
					|| GameCanvas.isKeyPressed(16384)) {
				return;
			}
			if (GameCanvas.isKeyPressed(8192)
					|| GameCanvas.isKeyPressed(131072)) {
				// Assumes selectedIndex is inside visibleMessages. A null entry opens no menu.
				if (this.visibleMessages == null
						|| this.visibleMessages[this.selectedIndex] == null) {
					return;
				}
				String[] menu;
				buildMenu: {
					ChatMessage message;
					// no menu for the player's own messages
					if ((message = this.visibleMessages[this.selectedIndex]).senderId == GameManager
							.getInstance().world.lastTime) {
						menu = null;
					} else {
						String[] menu2 = null;
						// Channel 3 and channels outside 0–7 match no case and leave menu2 null,
						// so no menu opens. Channel 0 gets a menu only when canShowMenu is true.
						switch (message.channel) {
						case 0: {
							if (!canShowMenu(message)) {
								menu = null;
								break buildMenu;
							}
							menu2 = new String[] { "查看物品", "返回" };
							break;
						}
						case 1: {
							menu2 = new String[] { "传音入密", "查看",
									"查看物品", "发送邮件", "组队", "加为好友",
									"黑名单", "返回" };
							break;
						}
						case 2: {
							menu2 = new String[] { "传音入密", "查看",
									"查看物品", "发送邮件", "加为好友",
									"黑名单", "返回" };
							break;
						}
						case 4: {
							menu2 = new String[] { "传音入密", "查看",
									"查看物品", "发送邮件", "组队", "加为好友",
									"黑名单", "返回" };
							break;
						}
						case 5: {
							menu2 = new String[] { "传音入密", "查看",
									"查看物品", "发送邮件", "组队", "加为好友",
									"黑名单", "返回" };
							break;
						}
						case 6: {
							menu2 = new String[] { "传音入密", "查看",
									"查看物品", "发送邮件", "组队", "加为好友",
									"黑名单", "返回" };
							break;
						}
						case 7: {
							menu2 = new String[] { "传音入密", "查看",
									"查看物品", "发送邮件", "组队", "加为好友",
									"黑名单", "返回" };
							break;
						}
						}
						// drop the item entry when the message has no item in it
						if (!canShowMenu(message)) {
							if (menu2 == null) {
								menu2 = null;
							} else if (menu2.length == 1
									&& menu2[0].equals("查看物品")) {
								menu2 = null;
							} else {
								// Builds an array one shorter and copies every entry except the
								// matched one. For example, an eight-entry list becomes seven.
								String[] filtered = new String[menu2.length - 1];
								int idx = 0;
								for (int fi = 0; fi < menu2.length; ++fi) {
									if (menu2[fi].equals("查看物品")) {
										continue;
									}
									filtered[idx] = menu2[fi];
									++idx;
								}
								menu2 = filtered;
							}
						}
						menu = menu2;
					}
				}
				if (menu != null) {
					SelectMenu selectMenu;
					(selectMenu = (SelectMenu) UiResources.getInstance()
							.createWidget(104)).setItems(menu);
					selectMenu
							.addListener(new PlayerMenuAction(this, selectMenu, menu));
				}
				return;
			} else if (!GameCanvas.isKeyPressed(32768)) {
				if (GameCanvas.isKeyPressed(262144)) {
					this.close();
					return;
				}
				if (GameCanvas.isKeyPressed(16)) {
					this.selectTab(1);
					return;
				}
				if (GameCanvas.isKeyPressed(32)) {
					this.selectTab(2);
					return;
				}
				if (GameCanvas.isKeyPressed(64)) {
					this.selectTab(3);
					return;
				}
				if (GameCanvas.isKeyPressed(128)) {
					this.selectTab(4);
					return;
				}
				if (GameCanvas.isKeyPressed(256)) {
					this.selectTab(5);
					return;
				}
				if (GameCanvas.isKeyPressed(512)) {
					this.selectTab(6);
					return;
				}
				if (GameCanvas.isKeyPressed(1024)) {
					this.selectTab(7);
					return;
				}
			} else {
				// the input channel index counts only the channels the player has joined
				int channelIndex = 0;
				// For example, on tab 5 with teamScore, campId and sortOrder all nonzero,
				// channelIndex becomes 2 and input index 3 opens. On tab 4 with sortOrder and
				// campId nonzero, index 2 opens.
				switch (this.state) {
				case 3:
					if (GameManager.getInstance().world.campId != 0) {
						ChatScreen.openChannelInput(1);
						return;
					}
					ChatScreen.openChannelInput(0);
					return;
				case 2:
					ChatScreen.openChannelInput(0);
					return;
				case 5:
					if (GameManager.getInstance().world.teamScore != 0L) {
						if (GameManager.getInstance().world.campId != 0) {
							++channelIndex;
						}
						if (GameManager.getInstance().world.sortOrder != 0) {
							++channelIndex;
						}
						ChatScreen.openChannelInput(channelIndex + 1);
						return;
					}
					ChatScreen.openChannelInput(0);
					return;
				case 4:
					if (GameManager.getInstance().world.sortOrder != 0) {
						if (GameManager.getInstance().world.campId != 0) {
							++channelIndex;
						}
						ChatScreen.openChannelInput(channelIndex + 1);
						return;
					}
					ChatScreen.openChannelInput(0);
					return;
				case 1:
				case 6:
				case 7: {
					ChatScreen.openChannelInput(0);
					return;
				}
				}
			}
			return;
		}
	}

	/**
	 * True when the message's rich text contains any 'i' character. A message with no rich text
	 * gives false.
	 */
	private static boolean canShowMenu(ChatMessage message) {
		if (message.richText == null) {
			return false;
		}
		char[] array = message.richText.getChars();
		for (int i = 0; i < array.length; ++i) {
			if (array[i] == 'i') {
				return true;
			}
		}
		return false;
	}

	/**
	 * The percentage uses selectedIndex before it is changed to index. For example, 10 messages
	 * with index 4 give 100*5/10 = 50. The first and last entries give exactly 0 and 100.
	 */
	private void scrollTo(int index) {
		ChatPanel self;
		int percent;
		if ((self = this).visibleMessages == null) {
			percent = 0;
		} else {
			int value;
			if (self.selectedIndex == 0) {
				value = 0;
			} else if (self.selectedIndex == self.visibleMessages.length - 1) {
				value = 100;
			} else {
				value = 100 * (self.selectedIndex + 1) / self.visibleMessages.length;
			}
			percent = value;
		}
		this.scrollPercent = percent;
		if (this.visibleMessages == null) {
			this.selectedIndex = 0;
			this.scrollOffset = 0;
			return;
		}
		// An index outside the list changes only the percentage. Selection and offset stay as they
		// were.
		if (index < 0) {
			return;
		}
		if (index >= this.visibleMessages.length) {
			return;
		}
		this.selectedIndex = index;
		if (this.selectedIndex == 0) {
			this.scrollOffset = 0;
			return;
		}
		// The first loop moves the offset one pixel at a time until the selected message's top is
		// not above the view. The second loop moves it the other way until the message's bottom
		// fits within viewHeight. For example, with messages 20 pixels high, viewHeight 100, and
		// index 5 selected from offset 0, the top is 100 and the bottom 120, so the offset ends at
		// -20.
		while (this.heightBefore(this.selectedIndex) < 0) {
			++this.scrollOffset;
		}
		while (this.heightBefore(this.selectedIndex)
				+ self.visibleMessages[self.selectedIndex].getHeight() > this.viewHeight) {
			--this.scrollOffset;
		}
	}

	/**
	 * Sums the heights of the first index messages, clamped to the list length and skipping nulls,
	 * then adds scrollOffset. The result is that message's top relative to the view. With no
	 * messages it returns scrollOffset alone.
	 */
	private int heightBefore(int index) {
		int count = index;
		ChatPanel self;
		int total;
		if ((self = this).visibleMessages == null) {
			total = 0;
		} else {
			if (count >= self.visibleMessages.length) {
				count = self.visibleMessages.length;
			}
			int sum = 0;
			for (int i = 0; i < count; ++i) {
				if (self.visibleMessages[i] != null) {
					sum += self.visibleMessages[i].getHeight();
				}
			}
			total = sum;
		}
		return total + this.scrollOffset;
	}

	private void selectTab(int state) {
		// Selecting the current tab again does nothing, so the list and scroll position are kept.
		if (this.state == state) {
			return;
		}
		this.state = state;
		// The list is rebuilt before scrollTo, so scrolling works on the new tab's messages.
		this.rebuildVisible();
		this.scrollTo(0);
	}

	private void rebuildVisible() {
		// Slides the seven-slot tab window so the current state stays visible. For example, with
		// firstTab 1 and state 7, 7-1 is under 7, so firstTab stays 1.
		if (this.state < this.firstTab) {
			this.firstTab = this.state;
		} else if (this.state - this.firstTab >= 7) {
			this.firstTab = this.state - 7 + 1;
		}
		int channel;
		ChatMessage[] visibleMessages;
		if (this.allMessages == null) {
			visibleMessages = null;
		} else {
			channel = this.state;
			ObjectList list = new ObjectList();
			// the first tab shows every channel, newest first
			if (channel == 1) {
				for (int i = this.allMessages.length - 1; i >= 0; --i) {
					list.add(this.allMessages[i]);
				}
			} else {
				for (int j = this.allMessages.length - 1; j >= 0; --j) {
					byte messageChannel = this.allMessages[j].channel;
					// message channel shown by this tab
					int value = -1;
					// Tabs 2 to 7 show message channels 5, 7, 6, 2, 0 and 1. Channels 3 and 4
					// appear only on tab 1, which shows every channel.
					switch (channel) {
					case 1: {
						value = -1;
						break;
					}
					case 2: {
						value = 5;
						break;
					}
					case 3: {
						value = 7;
						break;
					}
					case 4: {
						value = 6;
						break;
					}
					case 5: {
						value = 2;
						break;
					}
					case 6: {
						value = 0;
						break;
					}
					case 7: {
						value = 1;
						break;
					}
					}
					if (messageChannel == value) {
						list.add(this.allMessages[j]);
					}
				}
			}
			int size;
			// An empty result is stored as null, not an empty array. Every reader here checks for
			// null.
			if ((size = list.size()) == 0) {
				visibleMessages = null;
			} else {
				ChatMessage[] array = new ChatMessage[size];
				for (int k = 0; k < array.length; ++k) {
					array[k] = (ChatMessage) list.get(k);
				}
				visibleMessages = array;
			}
		}
		this.visibleMessages = visibleMessages;
	}

	/**
	 * Draws the dialog frame and the tab row, then the message list clipped to the frame's inner
	 * area, then the scroll bar after the caller's clip is restored.
	 */
	protected final void paintContent(Graphics g) {
		UiPainter.drawDialog(g, this.x, this.y, this.width, this.height, "聊天频道", "0键发言", true, true);
		Graphics g2 = g;
		ChatPanel self;
		int x = (self = this).x + self.contentLeft;
		int y = self.y + self.contentTop;
		int tabX = x;
		int tabY = y;
		int tabHeight = 22;
		// firstIndex shifts the icon slices so that slot i shows the icon for tab firstTab + i.
		int firstIndex = self.firstTab - 1;
		int tabWidth = self.tabWidth;
		for (int i = 0; i < 7; ++i) {
			boolean selected = self.state == self.firstTab + i;
			UiPainter.drawImageBoxDefault(g2, tabX, tabY, tabWidth, tabHeight,
					self.tabIcons[firstIndex + i], selected);
			tabX += tabWidth + self.tabGap;
		}
		int listX = this.x + 8;
		int listY = this.y + this.listTop;
		Graphics g3;
		int clipX = (g3 = g).getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int listWidth = UiPainter.panelLeftX;
		UiPainter.drawRingFrame(g3, listX, listY, listWidth, this.panelHeight);
		int contentX = listX + 3;
		int contentY = listY + 3;
		g3.setClip(contentX, contentY, listWidth - 6, this.panelHeight - 6);
		int contentWidth = listWidth - 6;
		int drawY = 0;
		int startY = contentY;
		if (this.visibleMessages != null) {
			// drawY is the screen y of the next message. startY is reused as the running content
			// height from the top of the list.
			drawY = startY + this.scrollOffset;
			int textWidth = contentWidth - 6;
			startY = 0;
			for (int i = 0; i < this.visibleMessages.length; ++i) {
				if (this.visibleMessages[i] != null) {
					int messageHeight = this.visibleMessages[i].getHeight();
					// Messages entirely above the view are skipped but still advance both
					// positions. Drawing stops at the first message whose top is at or past
					// viewHeight.
					if (this.scrollOffset + startY + messageHeight < 0) {
						drawY += messageHeight;
						startY += messageHeight;
					} else {
						if (this.scrollOffset + startY >= this.viewHeight) {
							break;
						}
						boolean selected;
						// Only the selected message gets a box drawn behind its text.
						if (selected = this.selectedIndex == i) {
							UiPainter.drawTitledBox(g3, contentX, drawY,
									contentWidth, messageHeight, selected);
						}
						this.visibleMessages[i].draw(g3, contentX + 3,
								drawY + 1, textWidth);
						drawY += messageHeight;
						startY += messageHeight;
					}
				}
			}
		}
		g3.setClip(clipX, clipY, clipWidth, clipHeight);
		Graphics g4 = g;
		UiPainter.drawScrollBar(g4, this.x + UiPainter.panelRightX, this.y
				+ this.listTop, this.panelHeight, this.scrollPercent);
	}

	/**
	 * Package-visible static accessor that returns the panel's own filtered array, which may be
	 * null.
	 */
	static ChatMessage[] getVisibleMessages(ChatPanel panel) {
		return panel.visibleMessages;
	}
}
